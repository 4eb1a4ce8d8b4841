/*
 * UI operations the change-password presenter drives: progress, closing with a toast, clearing and
 * showing per-field or general errors.
 */
package app.changepassword

import app.base.BaseView

interface ChangePasswordView : BaseView {
    fun setProgressVisible(show: Boolean)
    fun finishScreen()
    fun showToast(message: String)
    fun clearErrors()
    fun showEmptyNewPasswordError()
    fun showPasswordMismatchError()
    fun showGenericError(message: String)
    fun showNewPasswordError(message: String)
    fun showUnknownError()
    fun showEmptyPasswordError()
    fun showConnectivityError()
    fun showMaintenanceError()
    fun showPasswordError(message: String)
    fun showEmptyConfirmationError()
    fun showPasswordTooShortError()
    fun showPasswordTooLongError()
    fun showLoginError()
}
