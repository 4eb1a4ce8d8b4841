/*
 * Holds closeables under string keys and closes any that a new entry replaces. Once cleared, it
 * closes everything it held and closes any closeable added afterwards straight away. A volatile
 * flag handles those late additions without locking, while a lock guards the collections.
 */
package app.lifecycle

internal class CloseableRegistry {

    @Volatile
    private var isCleared = false
    private val lock = Any()
    private val keyToCloseable: MutableMap<String, AutoCloseable> = LinkedHashMap()
    private val closeables: MutableSet<AutoCloseable> = LinkedHashSet()

    private fun closeWithRuntimeException(closeable: AutoCloseable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    fun addCloseable(key: String, closeable: AutoCloseable) {
        if (isCleared) {
            closeWithRuntimeException(closeable)

            return
        }

        val previous = synchronized(lock) {
            keyToCloseable.put(key, closeable)
        }

        // Closed outside the lock so a slow close does not block other callers; previous is null
        // when the key was new.
        closeWithRuntimeException(previous)
    }

    fun clear2() {
        if (isCleared) {
            return
        }

        // Set before closing, so later addCloseable calls close their argument rather than storing
        // it.
        isCleared = true

        synchronized(lock) {
            for (closeable in keyToCloseable.values) {
                closeWithRuntimeException(closeable)
            }

            for (closeable in closeables) {
                closeWithRuntimeException(closeable)
            }

            closeables.clear()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : AutoCloseable> getCloseable(key: String): T? = synchronized(lock) {
        keyToCloseable[key] as? T
    }
}
