/*
 * Searches one page's text for a term and keeps a SearchMatch of character boxes for each hit.
 * search fills the list, matches returns a copy of it, and close releases the page text.
 */
package search

import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore

/**
 * Finds every occurrence of a term in one page's text as the core reads it, with the boxes of its
 * characters, for the search highlights drawn over the page.
 */
internal class DocumentPageSearcher(
    private val pdfDocument: PdfDocument,
    private val pdfiumCore: PdfiumCore,
    private val pageIndex: Int,
    private val term: String,
    private val matchCase: Boolean,
    private val matchWholeWord: Boolean,
) {
    private val found = mutableListOf<SearchMatch>()
    private var opened = false

    fun search() {
        found.clear()
        // An empty term finds nothing and opens nothing, so close then does nothing either.
        if (term.isEmpty()) return
        pdfiumCore.openPage(pdfDocument, pageIndex)
        pdfiumCore.openPageText(pdfDocument, pageIndex)
        opened = true
        val count = pdfiumCore.getPageCharsCount(pdfDocument, pageIndex)
        if (count <= 0) return
        val text = pdfiumCore.getText(pdfDocument, pageIndex, 0, count)
        var start = text.indexOf(term, 0, ignoreCase = !matchCase)
        while (start >= 0) {
            val end = start + term.length
            // With whole word on, the term cat inside concat is rejected, because the letter n
            // stands before it.
            if (!matchWholeWord || isWholeWord(text, start, end)) {
                val rects = pdfiumCore.getTextRects(pdfDocument, pageIndex, start, term.length).toList()
                // The index is the count of hits kept so far, so indices run 0, 1, 2 in page order
                // and skip rejected hits.
                found += SearchMatch(found.size, rects)
            }
            // Resuming one position after a hit finds overlapping hits; for example, the term aa
            // in aaa matches at 0 and at 1.
            start = text.indexOf(term, start + 1, ignoreCase = !matchCase)
        }
    }

    fun matches(): List<SearchMatch> = found.toList()

    fun close() {
        if (!opened) return
        opened = false
        pdfiumCore.closePageText(pdfDocument, pageIndex)
    }

    private fun isWholeWord(text: String, start: Int, end: Int): Boolean {
        val before = start == 0 || !text[start - 1].isLetterOrDigit()
        val after = end >= text.length || !text[end].isLetterOrDigit()
        return before && after
    }
}
