/*
 * Gathers the viewer's labels into one Serializable holder of PdfTerm objects, each built from
 * only its default string resource id, so every term starts with null text and resId. PdfStrings
 * does not override equals, so two instances compare by identity even though their matching terms
 * compare equal.
 */
package app.pdf.fragment

import com.github.barteksc.pdfviewer.R
import java.io.Serializable

/**
 * One PdfTerm per label, each seeded with a default string resource id. The class is
 * Serializable, so every field type must be serializable too, as PdfTerm is.
 */
class PdfStrings : Serializable {
    /**
     * On Java deserialization these initializers do not run again; each PdfTerm, with whatever
     * text and resId it held, is read back from the stream.
     */
    val pageNumber: PdfTerm = PdfTerm(R.string.pdf_page_number)
    val pageCount: PdfTerm = PdfTerm(R.string.pdf_page_count)
    val zoomIn: PdfTerm = PdfTerm(R.string.pdf_zoom_in)
    val zoomOut: PdfTerm = PdfTerm(R.string.pdf_zoom_out)
    val firstPage: PdfTerm = PdfTerm(R.string.pdf_first_page)
    val pageFit: PdfTerm = PdfTerm(R.string.pdf_page_fit)
    val nextPage: PdfTerm = PdfTerm(R.string.pdf_next_page)
    val previousPage: PdfTerm = PdfTerm(R.string.pdf_previous_page)
    val goToPage: PdfTerm = PdfTerm(R.string.pdf_go_to_page)
    val searchPrevious: PdfTerm = PdfTerm(R.string.pdf_search_previous)
    val searchNext: PdfTerm = PdfTerm(R.string.pdf_search_next)
    val search: PdfTerm = PdfTerm(R.string.pdf_search)
    val share: PdfTerm = PdfTerm(R.string.pdf_share)
    val nightMode: PdfTerm = PdfTerm(R.string.pdf_night_mode)
    val errorMessage: PdfTerm = PdfTerm(R.string.pdf_error_message)
    val loading: PdfTerm = PdfTerm(R.string.pdf_loading)
    val bookmarks: PdfTerm = PdfTerm(R.string.pdf_bookmarks)
    val outline: PdfTerm = PdfTerm(R.string.pdf_outline)
    val lastPage: PdfTerm = PdfTerm(R.string.pdf_last_page)
    val print: PdfTerm = PdfTerm(R.string.pdf_print)
    val thumbnails: PdfTerm = PdfTerm(R.string.pdf_thumbnails)
    val scrollDirection: PdfTerm = PdfTerm(R.string.pdf_scroll_direction)
    /**
     * Distinct from pageFit with its own resource, and because PdfTerm equality uses only
     * defaultResId the two terms compare unequal.
     */
    val pageFit2: PdfTerm = PdfTerm(R.string.pdf_page_fit_2)
    val pageSpacing: PdfTerm = PdfTerm(R.string.pdf_page_spacing)
    val rotate: PdfTerm = PdfTerm(R.string.pdf_rotate)
    val settings: PdfTerm = PdfTerm(R.string.pdf_settings)
    val retry: PdfTerm = PdfTerm(R.string.pdf_retry)
    val cancel: PdfTerm = PdfTerm(R.string.pdf_cancel)
    val done: PdfTerm = PdfTerm(R.string.pdf_done)
    val openFile: PdfTerm = PdfTerm(R.string.pdf_open_file)
    val saveFile: PdfTerm = PdfTerm(R.string.pdf_save_file)
    val deleteFile: PdfTerm = PdfTerm(R.string.pdf_delete_file)
    val renameFile: PdfTerm = PdfTerm(R.string.pdf_rename_file)
    val copyText: PdfTerm = PdfTerm(R.string.pdf_copy_text)
    val selectAll: PdfTerm = PdfTerm(R.string.pdf_select_all)
    val emptyPage: PdfTerm = PdfTerm(R.string.pdf_empty_page)
}
