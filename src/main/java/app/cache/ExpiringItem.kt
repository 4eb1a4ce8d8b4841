/*
 * Caches one value beside a timer; update stores it and restarts the timer, while clear drops it
 * without resetting the timer.
 */
package app.cache

/**
 *         Helper class for state object with expiration timer
 *
 */
class ExpiringItem<T>(_expirationInterval: Long) {

    private var value: T? = null

    private val timer = ExpirationTimer(
        expirationInterval = _expirationInterval
    )

    fun clear() {
        value = null
    }

    fun getValue(): T {
        // Throws NullPointerException when empty, so check hasValue first.
        return value!!
    }

    fun hasValue(): Boolean {
        return value != null
    }

    fun isExpired(): Boolean {
        return timer.isExpired()
    }

    fun update(value: T) {
        storeValue(value)
    }

    private fun storeValue(_value: T) {
        timer.restart()
        value = _value
    }

}
