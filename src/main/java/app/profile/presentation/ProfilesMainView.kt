package app.profile.presentation

import app.base.BaseView
import app.interactor.AccountLanguageListener
import app.list.ListItem
import app.profile.UserProfile
import app.util.AppMode

/**
 * Contract for the profiles main screen; it also receives account language callbacks through
 * AccountLanguageListener.
 */
interface ProfilesMainView :
    BaseView,
    AccountLanguageListener {
    /**
     * Shows error view.
     */
    fun showError()

    /**
     * Show no network error so user can retry.
     */
    fun onRetry()

    /**
     * Updates the support page for the given user and country.
     * @param userId id of logged in user
     * @param country used to determine support url
     */
    fun updateSupportView(
        userId: Long = -1,
        country: String? = null
    )

    /**
     * Show progress bar to user.
     */
    fun showProgress()

    /**
     * Dismiss progress dialog.
     */
    fun dismissDialog()

    fun showSignIn()

    fun setSwipeEnabled(enable: Boolean)

    fun setToolbarVisible(show: Boolean)

    fun setBackEnabled(enable: Boolean)

    fun showPlansBanner(show: Boolean)

    fun showSupportSection(show: Boolean)

    fun setAdsEnabled(enable: Boolean)

    fun openCreateProfile()

    fun navigateToRegister()

    fun navigateToTrialExpired(mode: AppMode)

    fun showEshelf()
    /**
     * The list may hold both profiles and the add-profile item, and selectedProfile marks which
     * profile is highlighted.
     */
    fun showProfiles(
        profiles: List<ListItem>,
        selectedProfile: UserProfile
    )

    fun showProfileDetails(profile: UserProfile)

    fun showEmptyState()

    fun showSelectedProfile(selectedProfile: UserProfile)

    fun highlightProfile(profile: UserProfile)

    fun notifyLanguageChanged(isLanguageChanged: Boolean)
    /**
     * Takes the same flag as notifyLanguageChanged; isLanguageChanged tells whether the screen
     * needs a restart.
     */
    fun restartIfLanguageChanged(isLanguageChanged: Boolean)

    fun setSearchEnabled(enable: Boolean)

    fun setPremiumBadgeVisible(show: Boolean)

    fun updateFirebaseId(firebaseId: String?)

    fun registerDevice(deviceUuid: String)

    fun setAnalyticsEnabled(enable: Boolean)

    fun setSupportVisible(show: Boolean)

    fun setNotificationsEnabled(enable: Boolean)

    fun finishScreen()

    fun openUrl(url: String)

    fun showRatePrompt()

    fun openSettings()

    fun showHome()
}
