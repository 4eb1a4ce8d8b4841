package listeners

import com.github.barteksc.pdfviewer.DocumentDetails

/** Told when the document or its loading fails. */
interface ErrorListener {
    fun onError(e: Throwable?)
}

/** Told when one page can't be drawn; the rest of the document stays usable. */
interface PageErrorListener {
    fun onPageError(page: Int, throwable: Throwable?)
}

/** Told once the document is open and laid out. */
interface LoadCompleteListener {
    fun onDocumentLoaded(pagesCount: Int, details: DocumentDetails)
}

/** Told when the page in view changes. */
interface PageChangeListener {
    fun onPageChanged(page: Int, pageCount: Int)
}

/** Told when an issue of a group is picked on the last page's "more issues" view. */
interface GroupSelectListener {
    fun onGroupSelected(documentId: String, groupName: String)
}
