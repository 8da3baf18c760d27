package app.collections

import app.common.PresenceMarker

object MapBackedSets {
    // Creates a new set backed by a map.
    fun createMapBackedSet(): MutableSet<Any> = MapBackedSet()

    // Exposes the keys of a map through a java.util.Set contract.
    private class MapBackedSet : MutableSet<Any> {
        // The keys are the set's elements; the marker value carries no data.
        private val map = BackingMap<Any, PresenceMarker>()

        override fun add(element: Any): Boolean {
            // Only the first add for a key wins in Set semantics.
            if (map.containsKey(element)) return false
            map[element] = PresenceMarker.INSTANCE
            return true
        }

        // Every element is tried; elements already present are skipped.
        override fun addAll(elements: Collection<Any>): Boolean {
            // Reports whether any element was added.
            var added = false
            for (e in elements) {
                if (add(e)) added = true
            }
            return added
        }

        override val size: Int get() = map.size

        override fun clear() {
            map.clear()
        }

        override fun contains(element: Any): Boolean {
            return map.containsKey(element)
        }

        override fun containsAll(elements: Collection<Any>): Boolean {
            return map.keys.containsAll(elements)
        }

        override fun isEmpty(): Boolean {
            return map.isEmpty()
        }

        override fun iterator(): MutableIterator<Any> {
            return map.keys.iterator()
        }

        override fun remove(element: Any): Boolean {
            // Reports success only if the key was present.
            return map.remove(element) != null
        }

        // Every element is tried; absent elements are skipped.
        override fun removeAll(elements: Collection<Any>): Boolean {
            // Reports whether any element was removed.
            var changed = false
            for (e in elements) {
                if (remove(e)) changed = true
            }
            return changed
        }

        override fun retainAll(elements: Collection<Any>): Boolean {
            // Keys are collected first so the map is not changed while its keys are being
            // iterated.
            val toRemove = LinkedHashSet<Any>()
            for (key in map.keys) {
                if (!elements.contains(key)) toRemove.add(key)
            }
            // Returns false when every key is retained, because the list to remove is empty.
            return removeAll(toRemove)
        }
    }
}
