/*
 * Forwards five callbacks of F_2.i_2 to the app bar's search-active flag. a and m set it to true,
 * and b, g and k set it to false. The transition argument is ignored in every case.
 */
package com.github.barteksc.pdfviewer.view

import androidx.transition.F_2

class AppBarTransitionListener(private val appBar: PdfAppBar) : F_2.i_2 {
    override fun a(transition: F_2) {
        appBar.setSearchActive(true)
    }

    override fun b(transition: F_2) {
        appBar.setSearchActive(false)
    }

    override fun g(transition: F_2) {
        appBar.setSearchActive(false)
    }

    override fun k(transition: F_2) {
        appBar.setSearchActive(false)
    }

    override fun m(transition: F_2) {
        appBar.setSearchActive(true)
    }
}
