/*
 * Declares the callbacks the downloads presenter uses to drive its screen: loading, empty and
 * connectivity states, lists, delete progress, and error and subscription messages.
 */
package app.documents

import app.base.BaseView

interface ProfileDownloadsView : BaseView {

    fun onDownloadDeleted()

    fun showDownloadScreen()

    fun showDeleting()

    fun showSubscriptionRenewal()

    fun showSubscriptionInactive()

    /**
     * Called after the presenter has cleared every stored selection.
     */
    fun showGroupDownloads(profileId: Long, groupDownloads: GroupDownloadsViewData)

    fun showConnectivity(isEnabled: Boolean)

    fun setLoading(show: Boolean)

    fun showNoConnection()

    fun showAndroidWarning()

    fun showErrorMessage(errorMessage: String)

    fun showProfileDownloads(profileDownloads: List<ProfileDownloadsViewData>)

    fun setEmptyState(show: Boolean)

    fun showExternalUserError()

    fun showGenericError()
}
