/*
 * Gson-mapped wrapper holding the nullable document details read from the JSON "data" field.
 */
package com.github.barteksc.pdfviewer

import com.google.gson.annotations.SerializedName

internal data class DataResult(
    @field:SerializedName("data") val data: DocumentDetailsResult?
)
