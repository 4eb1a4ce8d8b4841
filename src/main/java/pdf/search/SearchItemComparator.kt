/*
 * Orders search results by their index, from lowest to highest.
 */
package pdf.search

class SearchItemComparator : Comparator<SearchResultItem> {
    override fun compare(first: SearchResultItem, second: SearchResultItem): Int = compareValues(first.index, second.index)
}
