/*
 * Reads the default display's metrics into a fresh DisplayMetrics and returns its width in pixels.
 */
package app.display

import android.app.Activity
import android.util.DisplayMetrics

fun Activity.screenWidth(): Int {
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics.widthPixels
}
