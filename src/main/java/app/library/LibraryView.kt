/*
 * Sets out what the library screen offers its caller: showing whole lists, updating or removing
 * single items, switching between content, empty, loading, retry, offline and error states,
 * opening a group or a bookmark, and running an action only after confirmation, login or sync.
 */
package app.library

import app.base.BaseView

interface LibraryView: BaseView {

    fun showLibraryLists(libraryLists: List<LibraryListViewData>)

    fun showLibraryList(libraryList: LibraryListViewData)

    /**
     * Finds the item by the list's position and the entry id, while the update methods below use
     * list and item positions.
     */
    fun removeLibraryItem(listPosition: Int, id: String)

    fun updateFavoriteItem(listPosition: Int, itemPosition: Int, favoriteItem: FavoritesItemViewData)
    fun updateHiddenTitleItem(listPosition: Int, itemPosition: Int, hiddenTitleItem: HiddenTitlesItemViewData)
    fun updateFollowsItem(listPosition: Int, itemPosition: Int, followsItem: FollowsItemViewData)

    fun updateBookmarksItem(listPosition: Int, itemPosition: Int, bookmarksItem: BookmarksItemViewData)
    /**
     * Accepts any LibraryItem, unlike the four typed update methods above.
     */
    fun updateItem(listPosition: Int, itemPosition: Int, library: LibraryItem)
    fun showEmptyView()
    fun showContent()
    fun hideContent()
    fun setProgressVisible(show: Boolean)
    fun showNoConnection()
    fun hideNoConnection()
    fun refreshLibrary()
    fun showRetry()
    fun showErrorMessage(errorMessage: String)

    fun openPublicationGroup(publicationGroupId: String, publicationGroupName: String)
    fun openBookmark(bookmarkParams: BookmarkParams)
    fun showLoading()

    fun hideRetry()

    fun setItemEnabled(listPosition: Int, id: String, enable: Boolean)
    /**
     * The group name is nullable here, unlike the one carried in BookmarkParams.
     */
    fun showGroupPicker(magazineId: String, groupName: String?)
    fun showOfflineNotice()
    fun hideOfflineNotice()

    fun showSyncing()

    /**
     * Each of these three takes the action to continue with, and whether or when it runs is left
     * to the implementation.
     */
    fun runAfterConfirm(continueAction: () -> Unit)
    fun runAfterLogin(continueAction: () -> Unit)
    fun runAfterSync(continueAction: () -> Unit)

    fun showLoginPrompt()


}
