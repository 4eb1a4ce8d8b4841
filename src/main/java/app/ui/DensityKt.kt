package app.ui

import android.content.res.Resources
import android.util.DisplayMetrics

/**
 * The size is multiplied by the density before dividing by the default. At 480 dpi, 10 * 480 / 160 = 30, so 10
 * becomes 30.
 */
fun Int.scaleForDensity(): Int {
    val metrics: DisplayMetrics = Resources.getSystem().displayMetrics
    val density = metrics.densityDpi
    return this * density / DisplayMetrics.DENSITY_DEFAULT
}
