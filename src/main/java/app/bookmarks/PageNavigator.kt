package app.bookmarks

/**
 * Interface for navigating between pages.
 */
interface PageNavigator {
    fun goBack()
    fun goToPage(page: Int)
}
