package com.github.barteksc.pdfviewer

/**
 * The selected search result: its index among the page's matches, and the page.
 */
internal data class SearchPoint(val resultIndex: Int, val pageIndex: Int)
