/*
 * Declares what the document list screen can be told, on top of the follow, favourite, publication
 * group, magazine and document delegate roles it inherits. isContentBound is the only member here
 * that returns a value.
 */
package magazinelist

import app.base.BaseView
import app.home2.ActionParams
import app.list.ListItem
import app.magazine.download.DocumentViewDelegate
import app.magazine.download.FavoriteView
import app.magazine.download.FollowView
import app.magazine.download.MagazineViewDelegate
import app.magazine.download.PublicationGroupViewDelegate
import app.viewdata.ContentItem
import app.viewdata.DocumentListItemViewData
import com.fenrivex.model.common.data.MagazineDocumentList

/**
 * The document list ("see all") screen: the list with its pages, the app bar menu of a publication
 * group or a share-only list, the error and subscription states, and the follow, favourite, hide
 * and download callbacks of its rows.
 */
interface MagazineListView : BaseView, FollowView, FavoriteView, PublicationGroupViewDelegate,
    MagazineViewDelegate, DocumentViewDelegate {
    fun setTitle(title: String)
    fun showItems(listItems: List<ListItem>)
    /**
     * appendDocuments takes document rows only, unlike showItems, which accepts any ListItem.
     */
    fun appendDocuments(magazineDocuments: List<DocumentListItemViewData>)
    fun setEndOfList(endOfList: Boolean)
    /**
     * Both loaded callbacks receive the same list type and trial flag; which one is called tells
     * the view which kind of list arrived.
     */
    fun onPublicationGroupLoaded(magazineDocumentList: MagazineDocumentList, isTrialMode: Boolean)
    fun onDocumentListLoaded(magazineDocumentList: MagazineDocumentList, isTrialMode: Boolean)
    /**
     * Follow state arrives in one call together with the group's enabled flag and trial access.
     */
    fun updateFollowState(isFollowed: Boolean, isGroupEnabled: Boolean, isTrialAccess: Boolean)
    fun updateHiddenState(isHiddenTitle: Boolean, isTrialMode: Boolean)
    fun isContentBound(content: ContentItem): Boolean
    fun onContentRendered(content: ContentItem)
    fun updateActionItems(actionParams: ActionParams)
    fun onIconStateUpdated()
    fun removeGroupItems(publicationGroupId: Long)
    fun showUnsubscribeDialog()
    fun showHideCurrentGroupDialog()
    fun sharePublicationGroup(publicationName: String, publicationGroupLink: String)
    fun showSuccessToast()
    fun showUnfollowedToast()
    fun showKioskHideToast()
    fun showKioskRevealToast()
    /**
     * Among the error calls, only showErrorMessage carries its own text; the rest take no
     * arguments.
     */
    fun showErrorMessage(errorMessage: String)
    fun showUnableToProcessToast()
    fun showNoDataToast()
    fun showMaintenanceToast()
    fun showGenericError()
    fun showServerError()
    fun showUnknownError()
    fun showSubscriptionError()
    fun showEmptyMessage()
    fun showEmptyState()
    fun openGooglePlay()
    fun showHelp()
    fun closeScreen()
}
