/*
 * Gson mapping of the data object: page count and the details block.
 */
package com.github.barteksc.pdfviewer

import com.google.gson.annotations.SerializedName

internal data class DocumentDetailsResult(
    @SerializedName("pages")
    val pages: Int?,
    @SerializedName("details")
    val details: Details?
)
