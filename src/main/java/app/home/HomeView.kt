/*
 * Declares what the explore tab's presenter asks of its screen. The follow, favourite,
 * publication-group, magazine and document callbacks come from the inherited interfaces, and the
 * tab adds its own list, banner and error-state calls.
 */
package app.home

import app.base.BaseView
import app.home2.ActionParams
import app.magazine.download.DocumentViewDelegate
import app.magazine.download.FavoriteView
import app.magazine.download.FollowView
import app.magazine.download.MagazineViewDelegate
import app.magazine.download.PublicationGroupViewDelegate
import app.viewdata.ContentItem
import app.viewdata.ListPosition
import app.viewdata.ViewData

/**
 * The explore tab of home: its content lists with the banner for the user's access, the error and
 * subscription states, and the follow, favourite, hide and download callbacks of its items.
 */
interface HomeView : BaseView, FollowView, FavoriteView, PublicationGroupViewDelegate, MagazineViewDelegate,
    DocumentViewDelegate {

    fun expandAndScrollToTop()
    fun isContentSelected(content: ContentItem): Boolean
    fun resetDownloadState(content: ContentItem)
    fun notifyIconButtonStateUpdated()
    fun applyContentAction(actionParams: ActionParams)
    fun onPublicationGroupRemoved(publicationGroupId: Long)
    /**
     * position belongs to the outer list, and childrenScrollStates holds ListPosition values keyed
     * by Long. resetChildScrolling tells the view whether to apply those child positions or reset
     * them.
     */
    fun showContentLists(
        contentLists: List<ViewData>,
        position: ListPosition,
        childrenScrollStates: Map<Long, ListPosition>,
        resetChildScrolling: Boolean
    )
    /**
     * The banner calls take the same child scroll-state map as showContentLists, so the view
     * receives the lists' positions along with the banner.
     */
    fun showRegistrationBanner(childrenScrollStates: Map<Long, ListPosition>)
    /**
     * showButton decides whether the reactivation banner offers its button.
     */
    fun showReactivationBanner(childrenScrollStates: Map<Long, ListPosition>, showButton: Boolean)
    fun showNoSubscriptionBanner(childrenScrollStates: Map<Long, ListPosition>)
    fun showErrorState()
    fun showLoadError()
    fun showOfflineState()
    fun showUnavailableState()
    fun showEmptyContent()
    fun showSkeletonLoading()
    fun showNoDataError()
    fun showMaintenanceError()
    fun showProcessingError()
    fun showError(errorMessage: String)
    fun showFollowToast()
    fun showUnfollowedToast()
    fun showGroupHideToast()
    fun showGroupRevealToast()
    fun openSubscriptionsPage()
    fun openRegistrationPage()
    fun popToHome()
}
