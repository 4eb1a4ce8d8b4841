package com.fenrivex.presentation.pdfplayer.pdftron

import pdfviewer.DelayDefaults

/**
 * Fade durations of the PDFTron player (the same delays as the pdfium player's) and its download
 * progress in percent.
 */
object ProgressUtils {

    fun viewerFadeDuration(): Long = DelayDefaults.shortDelay

    fun coverFadeDuration(): Long = DelayDefaults.shortDelay

    /** For example 3 of 12 pages gives 25; no pages gives 0. */
    fun calculateProgress(pageDownloaded: Int, pageCount: Int): Int =
        if (pageCount <= 0) 0 else (pageDownloaded * 100 / pageCount).coerceIn(0, 100)
}
