/*
 * Holds a mutable list of search results. getResults returns a copy and replaceResults copies its
 * input in, so callers cannot change the stored list.
 */
package search

import pdf.search.SearchResultItem

class SearchResults {
    private val results = arrayListOf<SearchResultItem>()

    fun clear() {
        results.clear()
    }

    fun getResults(): List<SearchResultItem> = results.toList()

    fun replaceResults(results: List<SearchResultItem>) {
        this.results.clear()
        this.results.addAll(results)
    }
}
