package com.github.barteksc.pdfviewer

/**
 * The payload is nullable, so callers must handle data being null.
 */
data class DataResult(
    @field:e6.c_2("data") val data: j_2?
)
