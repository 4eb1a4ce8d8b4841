/*
 * Texts for the search view: title, hint, results and no-results.
 */
package app.pdfviewer.ui

internal data class PdfSearchViewStrings(
    val title: String,
    val hint: String,
    val results: String,
    val noResults: String,
)
