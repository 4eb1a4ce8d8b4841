/*
 * PDF player scroll settings, defaulting to continuous vertical scrolling, using the
 * PdfPlayerConfigKt codes.
 */
package com.fenrivex.model.common.data

data class PdfPlayerConfig(
    val scrollMode: Int = SCROLL_MODE_CONTINUOUS,
    val scrollDirection: Int = SCROLL_DIRECTION_VERTICAL
)
