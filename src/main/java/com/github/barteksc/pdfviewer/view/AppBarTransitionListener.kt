package com.github.barteksc.pdfviewer.view

import androidx.transition.Transition

/**
 * Every callback sets the search state; none leaves it unchanged.
 */
internal class AppBarTransitionListener(private val appBar: PdfAppBar) : Transition.TransitionListener {
    override fun onTransitionStart(transition: Transition) {
        appBar.setSearchActive(true)
    }

    override fun onTransitionEnd(transition: Transition) {
        appBar.setSearchActive(false)
    }

    override fun onTransitionCancel(transition: Transition) {
        appBar.setSearchActive(false)
    }

    override fun onTransitionPause(transition: Transition) {
        appBar.setSearchActive(false)
    }

    override fun onTransitionResume(transition: Transition) {
        appBar.setSearchActive(true)
    }
}
