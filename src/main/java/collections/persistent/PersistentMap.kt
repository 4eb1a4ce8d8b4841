package collections.persistent

/**
 * An immutable map.
 *
 * Use [persistentMapOf] to create a map and [builder] to build multiple updates to
 * the map.
 */
interface PersistentMap<K, out V>: Map<K, V> {
    /**
     * Returns a mutable builder of this map. To convert it back to a persistent map,
     * use [Builder.build].
     */
    fun builder(): Builder<K, @UnsafeVariance V>

    /**
     * A mutable map whose [build] returns a persistent map containing its data.
     */
    interface Builder<K, V>: MutableMap<K, V> {
        // Call once the batch of updates is done. The builder is a MutableMap, and the result is
        // not.
        fun build(): PersistentMap<K, V>
    }
}
