/*
 * Declares what callers can ask of the avatar screen: show avatars or loading, switch among
 * content, empty, error, timeout, retry and offline states, report errors, and leave the screen.
 */
package app.avatars

import app.base.BaseView
import app.util.AppMode
import com.fenrivex.model.common.data.Avatar

/**
 * The avatar picker screen, as ProfileAvatarFragment implements it.
 */
interface AvatarsView : BaseView {
    fun showLoading(show: Boolean)
    fun showAvatars(avatars: List<Avatar>)
    fun showNoDataError()
    fun showNoConnectivityError()
    fun showMaintenanceError()
    fun openGooglePlay()
    fun navigateBack()
    fun navigateToSubscription()
    fun showTrialExpired(mode: AppMode)
    fun showEmptyState()
    fun showErrorState()
    fun showError(errorMessage: String)
    fun showTimeoutState()
    fun showRetryState()
    fun showContentState()
    fun showOfflineState()
}
