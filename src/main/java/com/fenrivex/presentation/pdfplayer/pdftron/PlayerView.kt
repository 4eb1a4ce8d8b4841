/*
 * Declares what the PDFTron player screen must be able to do: switch its settings, search and
 * thumbnail controls, apply a PdfPlayerConfig, reflect bookmark state, move between pages, and run
 * search. It also covers opening a document from a local file or a streamed URL, receiving the
 * opened PDFDoc, and showing the cover, the loading state and the various error messages. Every
 * member is a command with no result except isInSearchMode, so the caller learns nothing back
 * except that one state.
 */
package com.fenrivex.presentation.pdfplayer.pdftron

import app.base.BaseView
import com.fenrivex.model.common.data.PdfPlayerConfig
import com.pdftron.pdf.PDFDoc

/**
 * Display contract of the PDFTron player, driven by [PlayerPresenter]; pages are counted from 1.
 */
interface PlayerView : BaseView {

    fun setSettingsEnabled(enable: Boolean)

    fun setSearchEnabled(enable: Boolean)

    fun setThumbnailsEnabled(enable: Boolean)

    fun applyPlayerConfig(playerConfig: PdfPlayerConfig)

    fun updateBookmarkIcon(isActivated: Boolean, isEnabled: Boolean)

    fun setBookmarkIconFromToolbar(isBookmarkPresent: Boolean)

    fun clearCache()

    fun showBookmarksDialog()

    fun dismissBookmarksDialog()

    fun fitPage()

    fun refreshView()

    fun updateView()

    fun goToPage(page: Int)

    fun showOpenError()

    fun isInSearchMode(): Boolean

    fun prepareSearch()

    fun reloadSearch()

    fun searchDocument(searchTerm: String, page: Int)

    fun hideViewCtrl()

    fun showViewCtrl()

    fun closeDocumentSafely()

    fun closeActivity()

    fun onDocumentOpened(pdfDoc: PDFDoc)

    fun loadDocumentFromFile(filePath: String)

    /**
     * The cookie header comes as a pair of strings, and the stream cache file path and the
     * visible-pages-only flag are passed along with the URL.
     */
    fun loadDocumentFromUrl(url: String, cookiesHeader: Pair<String, String>, streamCacheFilePath: String,
        loadOnlyVisiblePages: Boolean)

    fun openSearch()

    fun showCover(coverUrl: String)

    fun hideCover()

    fun showLoading()

    fun hideLoading()

    fun resumeDocument()

    fun showUnableToPreviewMessage()

    fun showThumbnailsDialog(showBookmarkedFilter: Boolean)

    fun setThumbnailSliderVisible(visible: Boolean)

    fun setPageIndicatorVisible(isVisible: Boolean)

    fun showNoConnectivity()

    fun showLoadError()

    fun showCacheError()
}
