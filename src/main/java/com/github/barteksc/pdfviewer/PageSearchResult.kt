/*
 * Pairs a page index with the search matches found on that page.
 */
package com.github.barteksc.pdfviewer

import search.SearchMatch

internal data class PageSearchResult(val pageIndex: Int, val results: List<SearchMatch>)
