/*
 * Gives persistent lists a default subList that returns an index-shifting view over the parent
 * instead of a copy, with standard-library bounds checks; nested views point straight at the
 * original parent.
 */
package collections.persistent

import kotlin.collections.AbstractList

/**
 * An immutable list whose [subList] is itself a [PersistentList].
 */
interface PersistentList<out E>: List<E>, PersistentCollection<E> {
    override fun subList(fromIndex: Int, toIndex: Int): PersistentList<E> =
        PersistentSubList(this, fromIndex, toIndex)

    private class PersistentSubList<E>(
        private val list: PersistentList<E>,
        private val fromIndex: Int,
        private val toIndex: Int
    ) :
        AbstractList<E>(),
        PersistentList<E> {
        private var count: Int

        init {
            // For fromIndex 2 and toIndex 5 on a 10-element list, count is 3.
            checkRangeIndexes(fromIndex, toIndex, list.size)
            count = toIndex - fromIndex
        }

        override val size: Int
            get() = count

        override fun get(index: Int): E {
            // The index is checked against count, so index 3 on that view throws even though
            // parent index 5 exists.
            checkElementIndex(index, count)
            return (list[fromIndex + index])
        }

        override fun subList(fromIndex: Int, toIndex: Int): PersistentList<E> {
            checkRangeIndexes(fromIndex, toIndex, size)
            // A subList(1, 2) of that view maps to parent range 3 to 4 on the same parent, one
            // level deep.
            return PersistentSubList(list as PersistentList<E>, this.fromIndex + fromIndex, this.fromIndex + toIndex)
        }
    }
}

// The same bounds checks as the standard library's lists make.
private fun checkElementIndex(index: Int, size: Int) {
    if (index < 0 || index >= size) throw IndexOutOfBoundsException("index: $index, size: $size")
}

private fun checkRangeIndexes(fromIndex: Int, toIndex: Int, size: Int) {
    if (fromIndex < 0 || toIndex > size) throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
    if (fromIndex > toIndex) throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
}
