package search

import android.graphics.RectF

/**
 * One occurrence of the search term on a page: its order on the page and the boxes of its
 * characters in page coordinates.
 */
data class SearchMatch(val index: Int, val rects: List<RectF>)
