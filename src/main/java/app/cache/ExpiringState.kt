/*
 * Caches one ApiMetaData beside a timer; update stores it and restarts the timer, while clear
 * drops it without resetting the timer.
 */
package app.cache

import app.dto.ApiMetaData

/**
 *         Helper class for state object with expiration timer
 */
class ExpiringState<T>(_expirationInterval: Long) {

    private var data: ApiMetaData<T>? = null

    private val timer = ExpirationTimer(
        expirationInterval = _expirationInterval
    )

    fun clear() {
        data = null
    }

    fun getData(): ApiMetaData<T> {
        // Throws NullPointerException when nothing is stored, so check hasData first.
        return data!!
    }

    fun hasData(): Boolean {
        return data != null
    }

    fun isExpired(): Boolean {
        return timer.isExpired()
    }

    fun update(data: ApiMetaData<T>) {
        storeData(data)
    }

    private fun storeData(_data: ApiMetaData<T>) {
        timer.restart()
        data = _data
    }

}
