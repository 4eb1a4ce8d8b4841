/*
 * Declares what a screen listing libraries must offer to the code driving it: showing, replacing
 * and updating list rows; toggling the empty, offline, sign-in, retry and progress states; asking
 * the user to confirm; and navigating elsewhere.
 */
package app.library.list

import app.base.BaseView
import app.list.ListItem
import app.library.BookmarkParams
import app.library.BookmarksItemViewData
import app.library.FavoritesItemViewData
import app.library.FollowsItemViewData
import app.library.HiddenTitlesItemViewData
import app.library.LibraryItem
import app.util.AppMode

interface LibrariesView : BaseView {

  fun showEmpty()

  fun hideEmpty()

  /**
   * The subtitle may be null, and rows use the general ListItem type, while replaceLibraries takes
   * only LibraryItem values.
   */
  fun showLibraries(subtitle: String?, libraries: List<ListItem>)

  /**
   * Row updates find items by list position, whereas setLibraryEnabled and removeLibrary find them
   * by string id.
   */
  fun updateLibrary(position: Int, library: LibraryItem)

  fun updateFavorite(position: Int, favoriteItem: FavoritesItemViewData)

  fun updateHiddenTitle(position: Int, hiddenTitleItem: HiddenTitlesItemViewData)

  fun updateBookmark(position: Int, bookmarksItem: BookmarksItemViewData)

  fun updateFollow(position: Int, followsItem: FollowsItemViewData)

  fun setEndOfList(endOfList: Boolean)

  fun setProgressVisible(show: Boolean)

  fun refreshList()

  fun showGroupDetails(publicationGroupId: String, publicationGroupName: String)

  fun showContent()

  fun setLibraryEnabled(id: String, enable: Boolean)

  fun replaceLibraries(libraries: List<LibraryItem>)

  fun showMagazineGroup(magazineId: String, groupName: String?)

  fun dismissDialog()

  /**
   * The confirmation methods take the action to continue with as a callback instead of returning a
   * result.
   */
  fun confirmDelete(continueAction: () -> Unit)

  fun removeLibrary(id: String)

  fun confirmContinue(continueAction: () -> Unit)

  fun showLoading()

  fun showOffline()

  fun hideOffline()

  fun showErrorMessage(errorMessage: String)

  fun showSignIn()

  fun hideSignIn()

  fun showRetry()

  fun hideRetry()

  fun showContinueDialog(continueAction: () -> Unit)

  fun clearFavorites()

  fun showBookmarks(bookmarkParams: BookmarkParams)

  fun navigateToTrialExpired(mode: AppMode)

  fun navigateToHome()
}
