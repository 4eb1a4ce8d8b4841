/*
 * Declares a two-way contract for the registration screen. The getters hand the typed email,
 * password, country name and terms choice to the caller. Every other method is a command that
 * changes what the screen shows or where it goes.
 */
package app.countries

import app.base.BaseView
import app.interactor.AccountLanguageListener

/**
 * The registration screen (e-mail with password and country, or a social provider) as
 * RegistrationPresenter drives it.
 */
interface RegistrationView : BaseView, AccountLanguageListener {
    fun getEmail(): String
    fun getPassword(): String
    fun getCountryName(): String
    fun isTermsAccepted(): Boolean

    fun startEmailRegistration()
    fun startFacebookLogin()
    fun startGoogleLogin()
    fun logoutFacebook()
    fun logoutGoogle()

    fun openUrl(url: String)
    fun openMainScreen()
    fun openSubscription()
    fun showSelectProfile()

    fun showViewData(data: CountryViewData)
    fun setCountriesLoaded(loaded: Boolean)
    fun setRegistrationFieldsVisible(visible: Boolean)
    fun setInputEnabled(enabled: Boolean)
    fun showProgress(show: Boolean)
    fun clearErrors()

    /**
     * These take a ready-made message, while the parameterless show methods below leave the
     * wording to the screen.
     */
    fun showEmailError(message: String)
    fun showPasswordError(message: String)
    fun showCountryError(message: String)
    fun showTermsError(message: String)
    fun showErrorMessage(message: String)
    fun showSocialRegistrationError(message: String)
    fun showSocialLoginFailed(providerNameResId: String)

    /**
     * There is one method per input failure: email empty or malformed, password empty, too short
     * or too long, country empty, and terms not accepted.
     */
    fun showEmptyEmailError()
    fun showInvalidEmailError()
    fun showEmptyPasswordError()
    fun showPasswordTooShortError()
    fun showPasswordTooLongError()
    fun showEmptyCountryError()
    fun showTermsNotAcceptedError()

    fun showGenericError()
    fun showMaintenanceError()
    fun showNoConnectionError()
    fun showLoadError()
    fun showLoadConnectivityError()
    fun showLoadMaintenanceError()
}
