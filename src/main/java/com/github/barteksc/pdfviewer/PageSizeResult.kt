/*
 * Gson-mapped page size. Either side may be missing, and isEmpty is true only when both width and
 * height are null.
 */
package com.github.barteksc.pdfviewer

import com.google.gson.annotations.SerializedName

data class PageSizeResult(

    @SerializedName("width")
    val width: Float?,

    @SerializedName("height")
    val height: Float?,
) {

    fun isEmpty() = width == null && height == null
}
