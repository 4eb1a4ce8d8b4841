/*
 * Measures elapsed wall-clock time since a start timestamp against an interval, five minutes by
 * default; restart moves the start to now.
 */
package app.cache

/**
 *         Represents a timer to specify validity of data
 *
 */
open class ExpirationTimer(
    private var timestamp: Long = System.currentTimeMillis(),
    private val expirationInterval: Long = 1000 * 60 * 5
) {

    companion object

    open fun isExpired(): Boolean {
        // An interval of exactly -1000 means the data never expires.
        return if (expirationInterval != -1000L) {
            val elapsed = System.currentTimeMillis() - timestamp
            elapsed > expirationInterval
        } else {
            false
        }
    }

    open fun restart() {
        timestamp = System.currentTimeMillis()
    }

}
