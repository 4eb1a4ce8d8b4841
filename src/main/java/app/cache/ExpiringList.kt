/*
 * Caches a list beside a timer; update replaces the whole contents and restarts the timer, while
 * clear empties the list but leaves the timer running.
 */
package app.cache

/**
 *         Helper class for list object with expiration timer
 *
 */
class ExpiringList<T>(_expirationInterval: Long = 1000 * 60 * 5) {

    private val timer = ExpirationTimer(
        expirationInterval = _expirationInterval
    )

    private val items = ArrayList<T>()

    fun clear() {
        items.clear()
    }

    fun getItems(): List<T> {
        // Returns a copy, so later updates do not change lists already handed out.
        return items.toList()
    }

    fun hasItems(): Boolean {
        return items.isNotEmpty()
    }

    fun isExpired(): Boolean {
        return timer.isExpired()
    }

    fun update(data: List<T>) {
        storeItems(data)
    }

    private fun storeItems(data: List<T>) {
        timer.restart()
        items.clear()
        items.addAll(data)
    }

}
