/*
 * Finds every case-insensitive literal occurrence of a term in the page texts and turns each into
 * a highlighted snippet through SearchSnippet. Results come in page order, then in text order
 * within a page.
 */
package search

import pdf.search.SearchResultItem

internal class PageTextSearcher(
    textPages: List<String?>,
    private val highlightColor: Int,
) {
    val pages: List<String?> = textPages

    fun search(term: String): List<SearchResultItem> = searchPages(term, pages)

    private fun searchPages(term: String, pages: List<String?>): List<SearchResultItem> {
        val searchResults = mutableListOf<SearchResultItem>()
        // LITERAL makes regex metacharacters in the term match themselves, so "a.b" finds only
        // that exact text.
        val searchRegex =
            Regex(term, setOf(RegexOption.LITERAL, RegexOption.IGNORE_CASE))
        pages.forEachIndexed { pageIndex, page ->
            if (page == null) return@forEachIndexed
            searchRegex.findAll(page)
                .forEachIndexed { matchIndex, matchResult ->
                    searchResults += SearchSnippet(
                        matchIndex = matchIndex,
                        match = matchResult,
                        pageIndex = pageIndex,
                        page = page,
                        highlightColor = highlightColor,
                    ).toSearchResult(term)
                }
        }
        return searchResults.toList()
    }

    companion object {
        val TAG: String? = PageTextSearcher::class.java.simpleName
    }
}
