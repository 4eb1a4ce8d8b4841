/*
 * Factory functions returning empty persistent maps, mutable persistent lists and sets.
 */
package collections.persistent

inline fun <K, V> persistentMapOf(): PersistentMap<K, V> =
    S.d_2.v.a()


inline fun <E> mutablePersistentListOf(): MutablePersistentList<E> =
    R.l_2.b()


inline fun <E> persistentSetOf(): MutablePersistentSet<E> =
    T.b_2.w.a()
