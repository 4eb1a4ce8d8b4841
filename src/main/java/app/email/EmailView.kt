/*
 * Lists what EmailPresenter asks of the change-email screen: filling and clearing fields, field
 * and general errors, the loading state and navigation.
 */
package app.email

import app.base.BaseView
import app.util.AppMode

/**
 * The change-email screen: current, new and confirmation e-mail fields.
 */
interface EmailView : BaseView {
    fun clearErrors()
    fun setEmail(email: String)
    fun setLoading(show: Boolean)
    fun showNewEmailError(message: String)
    fun showConfirmEmailError(message: String)
    fun showSnackbar(message: String)
    fun showErrorMessage(message: String)
    fun showUserBlockedError()
    fun showNoDataError()
    fun showNoConnectivityError()
    fun showMaintenanceError()
    fun showTrialExpired(mode: AppMode)
    fun navigateToConfirmation()
}
