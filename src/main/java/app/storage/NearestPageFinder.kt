/*
 * Finds the not-yet-downloaded page closest to a start page, probing right then left at growing
 * distances. Unlimited mode searches until both ends are reached, limited mode stops after
 * maxStep. With 5 pages, start 2 and pages 1 to 3 downloaded, step 1 finds nothing and step 2
 * returns 4; -1 means none found.
 */
package app.storage

import kotlin.math.max
import kotlin.math.min

class NearestPageFinder(private val mode: DownloadSourceBase, private val documentPagesCount: Int, private val isPageDownloaded: (Int) -> Boolean) {

    private var rightPage = 0
    private var leftPage = 0
    private var step = 1

    private fun canExpand(): Boolean {
        return when (mode) {
            is UnlimitedMode -> isBounded(leftPage, rightPage)
            is LimitedMode -> mode.maxStep > 0 && step <= mode.maxStep
        }
    }

    private val isBounded: (Int, Int) -> Boolean =
        { leftPage, rightPage -> !(leftPage == 0 && rightPage == documentPagesCount - 1) }

    private fun checkRight(centerPage: Int): Boolean {
        rightPage = min(centerPage + step, documentPagesCount - 1)
        return !isPageDownloaded(rightPage)
    }

    private fun checkLeft(centerPage: Int): Boolean {
        leftPage = max(centerPage - step, 0)
        return !isPageDownloaded(leftPage)
    }

    private fun searchNearest(startPage: Int): Int {
        while (canExpand()) {
            if (checkRight(startPage)) return rightPage
            if (checkLeft(startPage)) return leftPage
            step++
        }
        return -1
    }

    fun findPage(startPage: Int): Int {
        // A start page not yet downloaded is returned as is.
        return if (isPageDownloaded(startPage)) searchNearest(startPage) else startPage
    }
}
