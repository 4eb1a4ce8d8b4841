package collections.persistent

/**
 * An immutable set.
 */
interface PersistentSet<E>: Set<E>, PersistentCollection<E>
