/*
 * Defines the calls the login presenter makes to show errors and loading and to navigate. The
 * presenter also passes this view as the delegate when it updates the profile language or switches
 * profiles.
 */
package app.login

import app.base.BaseView
import app.interactor.AccountLanguageListener

interface LoginView : BaseView, AccountLanguageListener {
    fun showConnectivityError()

    fun showMaintenanceError()

    fun showUserBlocked()

    fun showSubscriptionRequired()

    fun navigateToSocialLoginError(providerNameResId: String)

    fun navigateToSubscription()

    fun startFacebookSignIn()

    fun startGoogleSignIn()

    fun startLinkedInSignIn()

    fun showInvalidCredentials()

    fun showLoadingIndicator()

    /**
     * The presenter calls this with its loading flag, including on attach, so the view should
     * treat it as the current state.
     */
    fun setLoadingVisible(show: Boolean)

    fun showEmailError(message: String)

    fun showPasswordError(message: String)

    fun showEmptyEmailError()

    fun showInvalidEmailFormat()

    fun showEmptyPasswordError()

    fun showMobileLoginError()

    fun showMessage(message: String)

    fun showValidationMessage(message: String)

    fun showLoginFailed()

    fun onFacebookLoginSuccess()

    fun onGoogleLoginSuccess()

    fun navigateToHome()

    fun navigateToProfileSelection()

    fun openUrl(url: String)
}
