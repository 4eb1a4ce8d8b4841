/*
 * Turns scroll offsets into lock and unlock calls on a NavigationAppBarView, using its
 * skipNextOffset as a latch so each call fires once per crossing of 20. Example: offsets 100, 15,
 * 10, 25 lock at 15, ignore 10 and unlock at 25.
 */
package com.fenrivex.presentation.common.navigation

import app.logging.Logger

internal class ScrollNearTopListener(private val appBarView: NavigationAppBarView) :
    (Int) -> Unit {
    override fun invoke(offset: Int) {
        onScrolled(offset)
    }

    fun onScrolled(offset: Int) {
        when {
            offset <= 20 && !appBarView.skipNextOffset -> {
                Logger.log("App bar Nested view is near the top")
                appBarView.skipNextOffset = true
                // The latch flips even when scrolling is disabled; only the lock call is skipped.
                if (appBarView.isScrollingEnabled){
                    appBarView.lockScroll()
                }
            }

            offset >= 20 && appBarView.skipNextOffset -> {
                Logger.log("App bar Nested view is scrolled down")
                appBarView.skipNextOffset = false
                if (appBarView.isScrollingEnabled) {
                    appBarView.unlockScroll()
                }
            }
        }
    }
}
