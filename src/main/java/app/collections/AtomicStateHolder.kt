/*
 * Keeps a volatile reference, initially an empty map, and looks keys up in the map it holds.
 */
package app.collections

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class AtomicStateHolder {

    companion object {
        private val CURRENT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(
            AtomicStateHolder::class.java,
            Any::class.java,
            "current"
        )
    }

    @Volatile
    private var current: Any = emptyMap<Any?, Any?>()

    fun getByKey(key: Any): Any? {
        // Casting fails with ClassCastException if current holds a non-map.
        return (current as Map<Any?, Any?>)[key]
    }
}
