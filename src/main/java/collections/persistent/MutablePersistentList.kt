package collections.persistent

/**
 * A [PersistentList] whose modifying operations return the resulting list.
 */
interface MutablePersistentList<E>: PersistentList<E>, PersistentCollection<E> {
    /**
     * Returns a list with the [element] appended.
     *
     * @param element the element to append.
     */
    fun add(element: E): MutablePersistentList<E>

    /**
     * Returns a list with [element] inserted at [index].
     *
     * @param index the index the [element] should be inserted at.
     * @param element the element to insert.
     */
    fun add(index: Int, element: E): MutablePersistentList<E>

    /**
     * Returns a list with all elements added to this list.
     *
     * @param elements the elements to append to this list.
     */
    fun addAll(elements: Collection<E>): MutablePersistentList<E>

    /**
     * Returns a mutable builder of this list.
     *
     * To get a persistent list back, use [Builder.build].
     */
    fun builder(): Builder<E>

    /**
     * Returns a list with [element] removed.
     *
     * @param element the element to remove.
     */
    fun remove(element: E): MutablePersistentList<E>

    /**
     * Returns a list with the elements of [elements] removed.
     *
     * @param elements the elements to remove.
     */
    fun removeAll(elements: Collection<E>): MutablePersistentList<E>

    /**
     * Returns a list with all elements that satisfy the predicate [predicate] removed.
     *
     * @param predicate the predicate used to indicate an element should be removed.
     */
    fun removeWhere(predicate: (E) -> Boolean): MutablePersistentList<E>

    /**
     * Returns a list with the element at [index] removed.
     *
     * @param index the index of the element that should be removed.
     */
    fun removeAt(index: Int): MutablePersistentList<E>

    /**
     * Returns a list with the element at [index] replaced by [element].
     *
     * @param index the index of the element to replace.
     * @param element the element to replace it with.
     */
    operator fun set(index: Int, element: E): MutablePersistentList<E>

    /**
     * A mutable list whose [build] returns a persistent list containing its data.
     */
    interface Builder<E>: MutableList<E> {
        // Builder edits follow MutableList, so add returns a Boolean and set returns the replaced
        // element, unlike the list methods above that return a list.
        fun build(): MutablePersistentList<E>
    }
}
