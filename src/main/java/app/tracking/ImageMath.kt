package app.tracking

import kotlin.math.min

/**
 * @return the size in pixels that can be scaled without distortion
 */
fun scaleToFit(maxSize: Pair<Int, Int>, imageSize: Pair<Int, Int>): Pair<Int, Int> {
    val boxWidth = maxSize.first
    val boxHeight = maxSize.second
    // A non-positive image side is replaced by the box side, so that axis gets ratio 1.
    val iw = if (imageSize.first <= 0) boxWidth.toFloat() else imageSize.first.toFloat()
    val ih = if (imageSize.second <= 0) boxHeight.toFloat() else imageSize.second.toFloat()
    val wr = boxWidth / iw
    val hr = boxHeight / ih
    // The smaller ratio keeps both sides inside the box, e.g. box 100x100 and image 200x50: ratios
    // 0.5 and 2, result 100x25.
    val min = min(wr, hr)

    val w = iw * min
    val h = ih * min

    // toInt truncates, so a side can come out a pixel short.
    return Pair(w.toInt(), h.toInt())
}

/**
 * Calculates the download progress in percent, never below the min value.
 * Returns the max value when the current value exceeds the total or the total is zero.
 *
 * @param minProgress is the min percent value
 * @param maxProgress is the max percent value
 * @param currentValue is the number of bytes downloaded so far
 * @param total is the total number of bytes to download
 */
fun calculateProgress(currentValue: Long, total: Long, minProgress: Int = 0, maxProgress: Int = 100): Int {
    if (currentValue > total || total == 0L) {
        return maxProgress
    }
    // Multiplying before dividing keeps precision in whole-number division, e.g. 30 of 200 bytes
    // gives 15.
    val progress: Int = (maxProgress * currentValue / total).toInt()
    return if (progress <= minProgress) minProgress else progress
}
