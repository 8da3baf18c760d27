/*
 * Gives list types a subList that returns a view over the source instead of a copy. Each view
 * stores the source and a half-open offset range, checked on creation, and maps get(index) to
 * source[fromIndex + index].
 */
package app.persistent

import collectionutil.IndexChecks

interface SubPersistentList<E> :
    List<E>,
    ReadOnlyCollection<E> {
    override fun subList(
        fromIndex: Int,
        toIndex: Int,
    ): SubPersistentList<E> = SubList(this, fromIndex, toIndex)

    // View over a range of the source list, without copying elements
    private class SubList<E>(
        private val source: SubPersistentList<E>,
        private val fromIndex: Int,
        private val toIndex: Int,
    ) : AbstractList<E>(),
        SubPersistentList<E> {
        init {
            IndexChecks.checkRange(fromIndex, toIndex, source.size)
        }

        override var size: Int = toIndex - fromIndex

        override fun get(index: Int): E {
            IndexChecks.checkElementIndex(index, size)
            return source[fromIndex + index]
        }

        override fun subList(
            fromIndex: Int,
            toIndex: Int,
        ): SubPersistentList<E> {
            IndexChecks.checkRange(fromIndex, toIndex, size)
            // Re-bases onto the original source, so views never nest: a view over 2..8 asked for
            // 1..3 becomes source range 3..5.
            return SubList(source, this.fromIndex + fromIndex, this.fromIndex + toIndex)
        }
    }
}
