package app.pdf.fragment

import android.os.Bundle
import app.pdfviewer.ui.ScrollDirection
import app.pdfviewer.ui.ScrollMode
import pdf.source.empty

/**
 * Config with every feature off, no password or placeholder, starting at page 0.
 */
fun TrialversionFile(): PdfConfig {
    return PdfConfig(
        title = "",
        source = empty(),
        initialPage = 0,
        password = null,
        scrollMode = ScrollMode.SWIPE,
        scrollDirection = ScrollDirection.HORIZONTAL,
        pageSpacing = 0,
        backgroundColor = 0,
        nightMode = false,
        bookmarksFeature = false,
        thumbnailsFeature = false,
        searchFeature = false,
        shareFeature = false,
        printFeature = false,
        outlineFeature = false,
        rotateFeature = false,
        settingsFeature = false,
        fitEachPage = false,
        autoSpacing = false,
        placeholder = null
    )
}

fun PdfConfig.mediaServerfile(): Bundle {
    return Bundle().apply {
        // Stored under "pdfConfig". UserSettingsFile reads the same key, so both must change
        // together.
        putSerializable("pdfConfig", this@mediaServerfile)
    }
}

fun Bundle.UserSettingsFile(): PdfConfig {
    // Throws if the key is missing or holds another type, because null fails the cast to non-null
    // PdfConfig.
    return getSerializable("pdfConfig") as PdfConfig
}
