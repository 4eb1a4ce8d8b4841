/*
 * Immutable value carrying what a reader needs to fetch, store and display one document.
 * Data-class equality compares every field, so two option sets with the same values are
 * interchangeable.
 */
package pdfviewer

import app.highlight.LinkHighlightConfig
import app.pdfviewer.ui.ScrollDirection
import app.pdfviewer.ui.ScrollMode
import java.io.File

data class DocumentViewOptions(
    val url: String,
    val detailsUrl: String,
    val headers: Map<String, String>,
    val output: File,
    val bookmarksFeature: Boolean,
    val initPage: Int,
    val password: String?,
    val pageScrollMode: ScrollMode,
    val pageScrollDirection: ScrollDirection,
    val initialSearchTerm: String?,
    val coverWidth: Int,
    val coverHeight: Int,
    val lastPageFeature: Boolean,
    val linkHighlightConfig: LinkHighlightConfig,
)
