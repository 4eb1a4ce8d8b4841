/*
 * Declares the screen operations a magazine detail view offers to the code driving it: loading and
 * error states, header and title text, favorite and follow state, trial, paywall and subscription
 * prompts, search, sharing, and navigation to the reader or a publication group. It holds no
 * logic; an implementation renders each call.
 */
package app.magazine

import app.base.BaseView
import app.util.AppMode
import com.fenrivex.model.common.data.SearchItem

interface MagazineView : BaseView {
    fun setHeaderTitle(title: String)
    fun showEmptyState()
    fun showMagazine(magazine: MagazineViewData)
    fun hideTrialBanner()
    fun showReader()
    fun showErrorMessage(errorMessage: String)
    fun showShareDialog()
    fun showMoreLikeThis(moreLikeThis: List<SearchItem>?, groupName: String)
    fun setMenuVisible(show: Boolean)
    /**
     * The availability and trial flags come with the favorite state so the implementation can show
     * them together.
     */
    fun updateFavoriteState(isFavorite: Boolean, isAvailable: Boolean, isTrialMode: Boolean)
    fun setTitle(title: String)
    fun setReadProgress(progress: Int)
    fun setSubtitle(title: String)
    fun hideLoading()
    fun openMagazine(magazineParams: MagazineReaderParams)
    fun showPaywall()
    fun showTrialEnded()
    fun openPublicationGroup(publicationGroupName: String, profileId: Long, publicationGroupId: Long)
    fun showPurchase()
    /**
     * requireLogin, checkSubscription and confirmAction receive the pending step as a lambda for
     * the implementation to run or drop.
     */
    fun requireLogin(continueAction: () -> Unit)
    fun openGooglePlay()
    fun showActionMenu(magazine: MagazineViewData, showActionMenuView: Boolean)
    fun showSnackbar()
    fun showShareMenu()
    fun showContent()
    fun hideAll()
    fun hideContent()
    fun showLoading()
    fun showGenericError()
    fun showDownloaded()
    fun showRetry()
    fun hideProgress()
    fun showFavoriteRemoved()
    fun showRegister()
    fun showTrialExpiredScreen(mode: AppMode)
    fun setTitleVisibility(isHiddenTitle: Boolean, isTrialMode: Boolean)
    fun updateFollowState(isFollowing: Boolean, isAvailable: Boolean, isTrialMode: Boolean)
    fun hideMenu()
    fun showPublications(publications: PublisherViewData?, groupName: String)
    fun setActionsEnabled(show: Boolean)
    fun checkSubscription(continueAction: () -> Unit)
    fun showPublicationLink(publicationName: String, magazineLink: String)
    fun openSearch()
    fun showOfflineMessage()
    fun showSearchResults()
    fun showEmptySearch()
    fun hideKeyboard()
    fun dismissDialog()
    fun confirmAction(continueAction: () -> Unit)
    fun showSubscribeDialog()
}
