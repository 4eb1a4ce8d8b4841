/*
 * Installs the launcher shortcuts once, then replaces the whole set through setShortcuts whenever
 * the app's string resources report a change.
 */
package app.util

import android.content.Context

class ShortcutRefresher(val context: Context, val resources: AppResources) {

    private val resourcesListener = object: AppResources.ResourcesListener {
        override fun onChanged() {
            context.setShortcuts(resources)
        }
    }

    fun refresh() {
        context.addShortcuts(resources)
        resources.addListener(resourcesListener)
    }
}
