package app.search

/**
 * The result tabs of a search, in tab order: position 0 is TITLES, position 1 is PAGES. The tab
 * fragment's arguments carry the ordinal.
 */
enum class SearchTabType {
    TITLES,
    PAGES
}
