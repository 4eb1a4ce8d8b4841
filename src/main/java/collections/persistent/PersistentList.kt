package collections.persistent

import kotlin.collections.AbstractList

/**
 * An immutable list whose [subList] is itself a [PersistentList].
 */
interface PersistentList<out E>: List<E>, PersistentCollection<E> {
    /**
     * The view reads through to this list, so no elements are copied.
     */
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
            U.d_2.c(fromIndex, toIndex, list.size)
            // The size is fixed at creation. For example, fromIndex 2 and toIndex 5 give 3.
            count = toIndex - fromIndex
        }

        override val size: Int
            get() = count

        override fun get(index: Int): E {
            U.d_2.a(index, count)
            return (list[fromIndex + index])
        }

        override fun subList(fromIndex: Int, toIndex: Int): PersistentList<E> {
            U.d_2.c(fromIndex, toIndex, size)
            // Offsets are rebased onto the original list so nested views do not chain. For
            // example, a view from 2 with a sub from 1 to 3 covers indices 3 until 5.
            return PersistentSubList(list as PersistentList<E>, this.fromIndex + fromIndex, this.fromIndex + toIndex)
        }
    }
}
