/*
 * Callback invoked once a changed account language has been applied.
 */
package app.interactor

interface AccountLanguageListener {
    fun onAccountLanguageUpdated()
}
