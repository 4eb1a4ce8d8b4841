/*
 * Scales a count to progress: scaleProgress(50, 200) yields 25, floored at minProgress; a zero
 * total or a currentValue above total yields maxProgress.
 */
package app.progress

fun scaleProgress(currentValue: Long, total: Long, minProgress: Int = 0, maxProgress: Int = 100): Int {
    var progress = minProgress
    if (currentValue <= total && total != 0L) {
        (maxProgress * currentValue / total)
            .toInt()
            .let { if (it > progress) progress = it }
    } else {
        progress = maxProgress
    }
    return progress
}

fun Int.isPositive() = this > 0
