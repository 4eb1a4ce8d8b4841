/*
 * Defines what MagazineListsPresenter may ask of the magazines tab. It covers list content,
 * loading and error states, subscription states and group or download feedback. The delegate
 * interfaces it extends add the follow, favourite, publication group and document callbacks.
 */
package app.magazines.list

import app.base.BaseView
import app.home2.ActionParams
import app.magazine.download.DocumentViewDelegate
import app.magazine.download.FavoriteView
import app.magazine.download.FollowView
import app.magazine.download.MagazineViewDelegate
import app.magazine.download.PublicationGroupViewDelegate
import app.viewdata.ContentItem
import app.viewdata.ViewData

/**
 * The magazines tab of home: the magazine lists, their error and subscription states and the
 * follow, favourite, hide and download callbacks of their issues.
 */
interface MagazineListsView : BaseView, FollowView, FavoriteView, PublicationGroupViewDelegate,
    MagazineViewDelegate, DocumentViewDelegate {
    fun showInitialLoading()
    fun setContentLists(contentLists: List<ViewData>)
    /**
     * The answer depends on the row: content without a ready holder must not be shown yet.
     */
    fun canShowContent(content: ContentItem): Boolean
    fun showContent(content: ContentItem)
    /**
     * Applies the follow, favourite and hide state to one document's row.
     */
    fun showMagazine(actionParams: ActionParams)
    fun showApiMessage(message: String)
    fun showGenericError()
    /**
     * The methods named Screen take over the list area, while those named Banner only show a
     * message.
     */
    fun showConnectionError()
    fun showErrorScreen()
    fun showErrorBanner()
    fun showMaintenanceScreen()
    fun showMaintenanceBanner()
    /**
     * These subscription states clear the lists before they show.
     */
    fun showNoSelectedPlan()
    fun showWebNoActiveSubscription()
    fun showExternalUserBlocked()
    fun showAndroidSubscriptionInfo()
    fun clearState()
    /**
     * Tells the rows that the publication group with this id was removed.
     */
    fun showHiddenUndo(publicationGroupId: Long)
    fun showGroupHidden()
    fun showGroupRevealed()
    fun showFollowed()
    fun showUnfollowed()
}
