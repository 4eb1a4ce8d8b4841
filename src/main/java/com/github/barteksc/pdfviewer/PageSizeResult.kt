package com.github.barteksc.pdfviewer

import e6.c_2

data class PageSizeResult(

    @c_2("width")
    val width: Float?,

    @c_2("height")
    val height: Float?,
) {

    /**
     * Only when both dimensions are null; one missing dimension is not empty.
     */
    fun isEmpty() = width == null && height == null
}
