/*
 * Searches the text of a PDF's pages and turns the matches into highlight rectangles for drawing.
 * startSearch stores the term, empties the per-page cache and calls searchVisiblePages.
 * searchVisiblePages searches each listed page not yet cached, on a dispatcher that runs one task
 * at a time, stores one PageSearchResult per page, then tells the PageListener on the main thread
 * to reload. The getters read that shared cache and map each match's page rects to device
 * coordinates scaled by zoom. reset cancels the running scope and clears the term, the selection
 * and the cache.
 */
package com.github.barteksc.pdfviewer

import android.graphics.RectF
import android.util.Log
import com.shockwave.pdfium.PdfiumCore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import paging.PageListener
import search.DocumentPageSearcher
import app.ui.launchSafely
import app.ui.scale as scaledBy
import java.util.SortedMap
import java.util.concurrent.ConcurrentHashMap

class SearchHandler(
    /** The document's current layout, handed on again when the view lays the pages out anew. */
    var pdfFile: PdfFile,
    private val pdfiumCore: PdfiumCore,
    private val onSearchHighlightsUpdatedListener: PageListener
) {
    /**
     * Keyed by page index and written by search tasks while the getters may read it from the
     * calling thread, so it is a concurrent map.
     */
    private val pageResults: ConcurrentHashMap<Int, PageSearchResult> = ConcurrentHashMap()
    /**
     * A page's searcher stays here after its search and is replaced when that page is searched
     * again, so stopSearchers can close every one.
     */
    private val pageSearchers: SortedMap<Int, DocumentPageSearcher> = sortedMapOf()

    /**
     * Search work runs one task at a time on the shared IO threads, so the plain sorted map of
     * searchers is only touched by one task at a time, and no thread outlives the handler.
     */
    private val dispatcher = Dispatchers.IO.limitedParallelism(1)
    /**
     * Replaced on each searchVisiblePages call, because reset cancels the current scope.
     */
    private var scope: CoroutineScope = CoroutineScope(dispatcher)

    /**
     * Volatile so the search loop sees a term set by startSearch from another thread between
     * pages.
     */
    @Volatile
    private var searchTerm: String? = null
    /**
     * Null means no match is selected; it is set by selectResult and cleared by startSearch and
     * reset.
     */
    private var selectedPoint: SearchPoint? = null

    // Closes every page searcher on the search dispatcher.
    private suspend fun stopSearchers() {
        withContext(dispatcher) {
            pageSearchers.values.forEach { it.close() }
        }
    }

    private fun findSelectedRects(
        pages: Map<Int, PageSearchResult>,
        point: SearchPoint
    ): List<RectF>? {
        // Null when the page has no cached result or no match on it has the selected index.
        val page = pages[point.pageIndex] ?: return null
        return page.results?.find { it.index == point.resultIndex }?.rects
    }

    private fun buildPageHighlights(
        result: PageSearchResult,
        pdfFile: PdfFile,
        zoom: Float,
        point: SearchPoint?
    ): List<HighlightRect> {
        val output = mutableListOf<HighlightRect>()

        val pageInfo = pdfFile.getPageInfo(result.pageIndex)

        // Only the match whose page and result index both equal the selected point is marked
        // selected; its rects become one HighlightRect each.
        result.results.forEach { res ->
            val isSelected = point != null && point.pageIndex == result.pageIndex && point.resultIndex == res.index

            val rects = ArrayList<RectF>()

            res.rects.forEach { pageRect ->
                val mapped = pdfFile.mapPageRectToDevice(pageInfo, pageRect)?.scaledBy(zoom)
                if (mapped != null) {
                    rects.add(mapped)
                }
            }

            output += rects.map { r -> HighlightRect(r, isSelected) }
        }

        return output
    }

    private fun buildAllHighlights(
        pages: Map<Int, PageSearchResult>,
        pdfFile: PdfFile,
        zoom: Float,
        point: SearchPoint?
    ): List<HighlightRect> =
        buildList {
            // Pages come in the map's iteration order, not page order.
            pages.values.forEach { result ->
                addAll(buildPageHighlights(result, pdfFile, zoom, point))
            }
        }.toList()

    private suspend fun onSearchHighlightError(throwable: Exception) {
        Log.e(TAG, "Exception is caught in search handler: ${throwable.stackTraceToString()}")
        stopSearchers()
    }

    private fun notifyHighlightsCleared() {
        onSearchHighlightsUpdatedListener.reload()
    }

    private fun notifyPageHighlighted(pageIndex: Int) {
        onSearchHighlightsUpdatedListener.showPage(pageIndex)
    }

    private fun searchPage(
        pdfFile: PdfFile,
        searchQuery: String,
        page: Int,
        matchCase: Boolean,
        matchWholeWord: Boolean
    ) {
        // matchCase and matchWholeWord arrive false from searchPageIfValid.
        val pdfDocument = pdfFile.pdfDocument
        val searcher = DocumentPageSearcher(
            pdfDocument,
            pdfiumCore,
            page,
            searchQuery,
            matchCase,
            matchWholeWord
        )
        pageSearchers[page] = searcher
        searcher.search()
        val results = searcher.matches()
        // Matches are read before closing, since the searcher is not used afterwards.
        searcher.close()

        pageResults[page] = PageSearchResult(page, results)
    }

    private fun searchPageIfValid(
        searchQuery: String,
        pageIndex: Int
    ) {
        // Out-of-range indexes leave the cache untouched.
        if (pageIndex < 0 || pageIndex >= pdfFile.getPageCount()) return

        // The stale result is removed first, so a page that cannot be shown stays uncached.
        pageResults.remove(pageIndex)

        if (pdfFile.canShowPage(pageIndex)) {
            searchPage(pdfFile, searchQuery, pageIndex, false, false)
        }
    }

    fun runSearch() {
        // A fresh scope rather than scope, so reset's cancel does not stop this cleanup.
        CoroutineScope(dispatcher).launch {
            stopSearchers()
            withContext(Dispatchers.Main) {
                notifyHighlightsCleared()
            }
        }
    }

    private fun onSearchHighlightCanceled() {
        runSearch()
    }

    fun reset() {
        searchTerm = null
        selectedPoint = null

        pageResults.clear()

        // The launch in searchVisiblePages is given onSearchHighlightCanceled as its cancel
        // handler.
        scope.cancel()
        notifyHighlightsCleared()
    }

    fun searchVisiblePages(pages: List<Int>) {
        scope = CoroutineScope(dispatcher)
        scope.launchSafely(::onSearchHighlightError, ::onSearchHighlightCanceled) {
            // Captured once; when it is null, every page is skipped and nothing is notified.
            val term = searchTerm
            var isSearchPerformed = false

            for (page in pages) {
                if (pageResults[page] != null) {
                    continue
                }
                if (term == null) continue

                searchPageIfValid(term, page)
                // If startSearch changed the term while this page ran, its result belongs to the
                // old term, so it is dropped and the loop stops.
                if (searchTerm != term) {
                    pageResults.remove(page)
                    break
                }
                isSearchPerformed = true
            }

            // Listeners are notified only when at least one page was searched, and the selected
            // match's page is shown too.
            if (isSearchPerformed) {
                withContext(Dispatchers.Main) {
                    notifyHighlightsCleared()
                    selectedPoint?.let {
                        notifyPageHighlighted(it.pageIndex)
                    }
                }
            }
        }
    }

    fun getSearchHighlights(zoom: Float): List<HighlightRect> {
        val pages = pageResults
        val selectedPoint = selectedPoint
        return buildAllHighlights(pages, pdfFile, zoom, selectedPoint)
    }

    fun getSelectedHighlightRects(): List<RectF>? {
        val point = selectedPoint ?: return null

        return findSelectedRects(pageResults, point)
    }

    /**
     * Also true for a page searched with zero matches.
     */
    fun hasPageResults(pageIndex: Int) = pageResults[pageIndex] != null

    fun selectResult(resultIndex: Int, pageIndex: Int) {
        selectedPoint = SearchPoint(resultIndex = resultIndex, pageIndex = pageIndex)
    }

    fun startSearch(term: String, visiblePages: List<Int>) {
        searchTerm = term
        selectedPoint = null
        // Cleared before launching, so every visible page is searched again for the new term.
        pageResults.clear()
        searchVisiblePages(visiblePages)
    }

    companion object {
        private val TAG = SearchHandler::class.java.simpleName
    }
}
