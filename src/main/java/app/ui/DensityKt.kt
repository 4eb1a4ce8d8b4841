package app.ui

import android.content.res.Resources
import android.util.DisplayMetrics

/**
 * The density factor comes from integer division. At 480 dpi the factor is 480/160 = 3, so 10
 * becomes 30.
 */
fun Int.scaleForDensity(): Int {
    val metrics: DisplayMetrics = Resources.getSystem().displayMetrics
    val density = metrics.densityDpi
    return this * (density / DisplayMetrics.DENSITY_DEFAULT)
}
