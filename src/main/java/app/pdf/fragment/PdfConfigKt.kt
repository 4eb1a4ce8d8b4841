/*
 * Builds a baseline PdfConfig and moves a PdfConfig into and out of a Bundle by Java serialization
 * under one key.
 */
package app.pdf.fragment

import android.os.Bundle
import app.pdfviewer.ui.ScrollDirection
import app.pdfviewer.ui.ScrollMode
import pdf.source.empty

/**
 * Every feature flag is off, cover sizes are zero, and paging is horizontal swipe from page index
 * 0 with an empty source.
 */
fun defaultPdfConfig(): PdfConfig {
    return PdfConfig(
        title = "",
        source = empty(),
        pageIndex = 0,
        initialSearchTerm = null,
        pageScrollMode = ScrollMode.SWIPE,
        pageScrollDirection = ScrollDirection.HORIZONTAL,
        coverWidth = 0,
        coverHeight = 0,
        lastPageFeature = false,
        embeddedPdfLinksFeature = false,
        mediaElementsFeature = false,
        extractTextFeature = false,
        bookmarksFeature = false,
        overviewFeature = false,
        searchFeature = false,
        settingsFeature = false,
        thumbnailBarFeature = false,
        showMenuBrieflyFeature = false,
        showMenuBackButtonFeature = false,
        customBackButtonIcon = null
    )
}

fun PdfConfig.toBundle(): Bundle {
    return Bundle().apply {
        // Stored under "pdfConfig". toPdfConfig reads the same key, so both must change
        // together.
        putSerializable("pdfConfig", this@toBundle)
    }
}

/**
 * Throws if the Bundle has no pdfConfig entry, since a null result cannot be cast to the non-null
 * PdfConfig.
 */
fun Bundle.toPdfConfig(): PdfConfig {
    return getSerializable("pdfConfig") as PdfConfig
}
