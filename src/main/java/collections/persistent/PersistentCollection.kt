/*
 * Marks a read-only collection as persistent, covariant in its element type.
 */
package collections.persistent

interface PersistentCollection<out E>: Collection<E>
