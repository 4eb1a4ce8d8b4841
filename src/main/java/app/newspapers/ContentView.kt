/*
 * Declares the contract for a screen that shows newspaper content, combining the follow, favorite,
 * publication-group, magazine and document delegate roles of its parent interfaces. Its methods
 * are commands that a caller uses to show or hide loading and progress, render lists, a profile,
 * errors or empty states, navigate, and ask whether a given content item is available.
 */
package app.newspapers

import app.base.BaseView

import app.home2.ActionParams
import app.magazine.download.DocumentViewDelegate
import app.magazine.download.FavoriteView
import app.magazine.download.FollowView
import app.magazine.download.MagazineViewDelegate
import app.magazine.download.PublicationGroupViewDelegate
import app.profile.UserProfile
import app.viewdata.ContentItem
import app.viewdata.ViewData

interface ContentView : BaseView, FollowView, FavoriteView, PublicationGroupViewDelegate, MagazineViewDelegate, DocumentViewDelegate {

    fun refresh()
    fun isContentAvailable(content: ContentItem): Boolean
    fun showLoading()
    fun performAction(actionParams: ActionParams)
    fun onPublicationGroupRemoved(publicationGroupId: Long)

    fun showEmptyState()
    fun showProfile(profile: UserProfile)
    fun hideLoading2()
    fun showNewspapers(newspapersLists: List<ViewData>)
    fun showProgress()
    fun hideProgress()
    fun showOfflineMessage()
    fun showNetworkError()
    fun showError(errorMessage: String)
    fun showLoadError()
    fun scrollToTop()
    fun clearContent()
    fun showSubscriptionInfo()
    fun reloadContent()
    fun showSettings()
    fun navigateBack()
    fun finishView()
    fun showDialog()
    fun showEmptyList()

    fun showContent(content: ContentItem)
}
