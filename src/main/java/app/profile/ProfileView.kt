/*
 * Lists the calls the profile presenter makes on the screen: field errors, visibility switches,
 * loading and status screens, and navigation. Most field errors come as a pair, a required variant
 * with no text and a variant that carries the message to show. Clear calls undo them one field at
 * a time or all together.
 */
package app.profile

import app.base.BaseView
import app.interactor.AccountLanguageListener
import app.util.AppMode
import com.fenrivex.model.common.data.Avatar
import com.fenrivex.model.common.data.Language

/**
 * The profile create and edit screen, as ProfileFragment implements it. It is also the delegate
 * told when saving the profile changed the account language.
 */
interface ProfileView : BaseView, AccountLanguageListener {
    /**
     * isNewProfile lets the screen show the avatar differently while the profile does not exist
     * yet.
     */
    fun showAvatar(avatar: Avatar, isNewProfile: Boolean)
    fun showLocation(displayedLocation: String)
    fun hideLocationHolder()
    fun navigateToEdit()
    fun navigateBack()
    fun onNavigateBack()
    /**
     * The other presenters in this code pass ErrorMode for a Candyland buy-subscription action and
     * ActiveMode for a confirm-email action.
     */
    fun navigateToTrialExpired(mode: AppMode)
    fun setLoading(loading: Boolean)
    fun setExclamationBadgeVisible(visible: Boolean)
    fun showSnackbar(message: String)
    fun setConfirmEmailVisible(visible: Boolean)
    fun setPushHintVisible(visible: Boolean)
    fun showMaintenance()
    fun showNoData()
    fun showNoConnectivity()
    fun showBlockedStatus()
    fun showEmailRequiredError()
    fun showInvalidEmailError()
    fun showNameError(message: String)
    fun showNameRequiredError()
    fun showEmailError(message: String)
    fun showYearRequiredError()
    fun showLanguageRequiredError()
    fun showLanguageError(message: String)
    fun showGenderRequiredError()
    fun showGenderError(message: String)
    fun showYearError(message: String)
    fun clearGenderError()
    fun clearEmailError()
    /**
     * Clears every field error at once, as the per-field clear calls above do for one field each.
     */
    fun clearErrors()
    fun clearYearErrorState()
    fun clearYearError()
    fun setEmailVerificationVisible(visible: Boolean)
    fun setNameHelperVisible(visible: Boolean)
    fun showCancelEditDialog()
    fun showProfile(profile: UserProfile)
    fun setLanguages(languages: List<Language>)
    /**
     * The screen keeps this callback and calls it when the user confirms the e-mail, so the
     * presenter decides what confirming does.
     */
    fun setConfirmEmailAction(onConfirmEmail: () -> Unit)
    fun setConfirmEmailEnabled(enabled: Boolean)
    fun setShouldShowInvalidEmailError(show: Boolean)
    fun openSubscriptions()
    fun showConfirmationEmailSent()
    fun showChangeMailInfo()
    fun showProfileDeleted()
    fun showDeleteProfileFlow()
    fun hideLoadingState()
}
