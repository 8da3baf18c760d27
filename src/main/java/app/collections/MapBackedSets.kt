package app.collections

import app.common.PresenceMarker

object MapBackedSets {
    // Creates a new set backed by a map.
    fun createMapBackedSet(): MutableSet<Any> = MapBackedSet()

    // Exposes the keys of a map through a java.util.Set contract.
    private class MapBackedSet : MutableSet<Any> {
        // The keys are the set's elements; the marker value carries no data.
        private val count = BackingMap<Any, PresenceMarker>()

        override fun add(element: Any): Boolean {
            // Only the first add for a key wins in Set semantics.
            if (count.containsKey(element)) return false
            count[element] = PresenceMarker.INSTANCE
            return true
        }

        // Empty input returns true. The loop stops at the first element already present, so later
        // elements are not added.
        override fun addAll(elements: Collection<Any>): Boolean {
            if (elements.isEmpty()) return true

            // Reports success only if every element was added.
            var added = true
            for (e in elements) {
                added = add(e)
                if (!added) break
            }
            return added
        }

        override val size: Int get() = count.size

        override fun clear() {
            count.clear()
        }

        override fun contains(element: Any): Boolean {
            return count.containsKey(element)
        }

        override fun containsAll(elements: Collection<Any>): Boolean {
            return count.keys.containsAll(elements)
        }

        override fun isEmpty(): Boolean {
            return count.isEmpty()
        }

        override fun iterator(): MutableIterator<Any> {
            return count.keys.iterator()
        }

        override fun remove(element: Any): Boolean {
            // Reports success only if the key was present.
            return count.remove(element) != null
        }

        // Empty input returns true. The loop stops at the first absent element, so later elements
        // stay.
        override fun removeAll(elements: Collection<Any>): Boolean {
            if (elements.isEmpty()) return true

            // Reports success only if every element was removed.
            var changed = true
            for (e in elements) {
                changed = remove(e)
                if (!changed) break
            }
            return changed
        }

        override fun retainAll(elements: Collection<Any>): Boolean {
            // Keys are collected first so the map is not changed while its keys are being
            // iterated.
            val toRemove = LinkedHashSet<Any>()
            for (key in count.keys) {
                if (!elements.contains(key)) toRemove.add(key)
            }
            // Returns true when every key is retained, because the list to remove is empty.
            return removeAll(toRemove)
        }
    }
}
