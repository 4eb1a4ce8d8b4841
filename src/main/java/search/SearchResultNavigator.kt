/*
 * Keeps a cursor over a list of search results and reports each newly selected result to the
 * listener. After setResults nothing is selected, so next and previous do nothing until select or
 * selectByPage sets a position. Both stop at the ends of the list instead of wrapping.
 */
package search

import pdf.search.SearchResultItem

class SearchResultNavigator(
    private val listener: Listener,
) {
    private var results: List<SearchResultItem> = emptyList()
    private var currentIndex: Int? = null

    fun next() {
        val newIndex = currentIndex?.plus(1) ?: return
        if (newIndex < 0 || newIndex >= results.size) return

        currentIndex = newIndex
        listener.onResultSelected(results[newIndex])
    }

    fun previous() {
        val newIndex = currentIndex?.minus(1) ?: return
        if (newIndex < 0 || newIndex >= results.size) return

        currentIndex = newIndex
        listener.onResultSelected(results[newIndex])
    }

    fun select(result: SearchResultItem) {
        // An item not in the list gives indexOf -1, which clears the cursor and skips the
        // listener.
        currentIndex = results.indexOf(result).takeIf { it >= 0 && it < results.size }
        if (currentIndex != null) {
            listener.onResultSelected(result)
        }
    }

    fun selectByPage(pageNumber: Int) {
        // This picks the first result on that page, and indexOf then finds that same first
        // position.
        val result = results.find { it.page == pageNumber } ?: return
        currentIndex = results.indexOf(result)
        listener.onResultSelected(result)
    }

    fun setResults(results: List<SearchResultItem>) {
        // The cursor is reset because old positions have no meaning in the new list.
        currentIndex = null
        this.results = results
    }

    interface Listener {
        fun onResultSelected(searchResult: SearchResultItem)
    }
}
