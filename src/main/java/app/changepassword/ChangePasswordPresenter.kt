/*
 * Checks the three password fields locally and, only if all pass, sends the change request through
 * UserRepository and turns the outcome into calls on ChangePasswordView. A successful reply shows
 * the returned message and closes the screen. A failure is mapped by error type to a specific view
 * message. The loading flag and the stored subscription are shared by every path: each outcome
 * resets loading, and cancelRequest uses both to abandon a pending request.
 */
package app.changepassword

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import app.interactor.ConfigLoader
import app.search.viewmodel.SearchViewModel
import app.validation.InputValidator
import app.validation.ValidationError
import app.base.BasePresenter
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.ApiMessageListError
import com.fenrivex.model.common.data.ConnectivityError
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.presentation.common.validation.ValidationException
import io.reactivex.disposables.Disposable
import app.error.toError
import app.lifecycle.LifecycleChecker
import app.logging.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

/**
 * Each dependency defaults to the matching AppContainer.instance member and can be replaced
 * through the constructor.
 */
open class ChangePasswordPresenter(
    private val userRepository: UserRepository = AppContainer.instance.userRepository,
    analytics: ScreenHandler = AppContainer.instance.analytics,
    viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
    lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
    moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor,
) :
    BasePresenter<ChangePasswordView>(
        viewDataRepository,
        lifecycleChecker,
        moveToForegroundInteractor,
    ),
    ScreenTrackable {

    override val screen: ScreenName = ScreenName.PasswordScreen
    override val handler: ScreenHandler = analytics
    /**
     * Holds only the latest request, so cancelRequest can dispose it; it is also added to the base
     * disposables.
     */
    private var subscription: Disposable? = null
    /**
     * Kept on the presenter so the progress state outlives a detached view.
     */
    private var loading = false

    private val validator = InputValidator()

    override fun onStart() {
        super.onStart()
        openScreen()
    }

    override fun attachView(view: ChangePasswordView) {
        super.attachView(view)
        // A view attached while a request is pending shows progress again, because loading is
        // still true.
        setLoading(loading)
    }

    /**
     * Disposing means neither callback of the request runs, so loading has to be cleared here.
     */
    fun cancelRequest() {
        if (loading) {
            subscription?.dispose()
            setLoading(false)
        }
    }

    fun changePassword(
        currentPassword: String,
        newPassword: String,
        confirmPassword: String
    ) {
        try {
            // Errors left from an earlier attempt are removed before any new one is shown.
            view?.clearErrors()
            // Checks run in this order, and the first ValidationException stops the rest, so only
            // one local error is shown at a time.
            validator.validatePassword(currentPassword)
            validator.validateNewPassword(newPassword)
            validator.validatePasswordConfirmation(newPassword, confirmPassword)
            // Progress is shown only after every check passes, so a validation failure never
            // leaves the spinner on.
            setLoading(true)
            requestChangePassword(currentPassword, newPassword, confirmPassword)
        } catch (validationError: ValidationException) {
            showValidationError(validationError)
        }
    }

    private fun setLoading(loading: Boolean) {
        this.loading = loading
        view?.setProgressVisible(loading)
    }

    private fun requestChangePassword(
        currentPassword: String,
        newPassword: String,
        confirmPassword: String
    ) {
        val request = userRepository.changePassword(currentPassword, newPassword, confirmPassword)
            .observeOn(AndroidSchedulers.mainThread())
        // In subscribeBy the first lambda is onError and the second is onSuccess, which receives
        // the message String.
        subscription = request.subscribeBy(
            { it.toError().map() },
            { handleMessage(it) }
        ).addTo(disposables)
    }

    /**
     * Whatever branch matches, also clears loading, so every failure hides the progress indicator.
     */
    private fun Error.map() =
        when (this) {
            is ApiMessageListError -> showListError(this)
            is ApiMessageError -> showApiError(this)
            is ConnectivityError -> view?.showConnectivityError()
            else -> view?.showUnknownError()
        }.also {
            setLoading(false)
        }

    /**
     * Loading is cleared before finishScreen so the view is not left showing progress.
     */
    private fun handleMessage(message: String) {
        setLoading(false)
        view?.showToast(message)
        view?.finishScreen()
    }

    private fun showApiError(error: ApiMessageError) {
        // Both external login codes lead to the same login error; any other code shows the
        // server's own message.
        when (error.code) {
            ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> view?.showMaintenanceError()
            ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value -> view?.showLoginError()
            ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value -> view?.showLoginError()
            else -> view?.showGenericError(error.message)
        }
    }

    private fun showListError(messageListError: ApiMessageListError) {
        val message =
            messageListError.message + "; Errors: " + messageListError.errors
        // Logs the server message and its full error list before showing anything.
        Logger.warn("Change password failed! Message: $message")
        var errorsCount = 0
        // A field error counts only when it is non-null and non-empty.
        messageListError.password()?.let {
            if (it.isNotEmpty()) {
                view?.showPasswordError(it)
                errorsCount++
            }
        }
        messageListError.newPassword()?.let {
            if (it.isNotEmpty()) {
                view?.showNewPasswordError(it)
                errorsCount++
            }
        }
        // Falls back to the general message when no field error was shown, e.g. when the errors
        // list has entries but neither password() nor newPassword() returns text.
        if (messageListError.errors.isEmpty() || errorsCount == 0) {
            view?.showGenericError(messageListError.message)
        }
    }

    private fun showValidationError(validationError: ValidationException) {
        // Any other validation error shows the unknown error.
        when(validationError.error) {
            ValidationError.EMPTY_PASSWORD -> view?.showEmptyPasswordError()
            ValidationError.EMPTY_NEW_PASSWORD -> view?.showEmptyNewPasswordError()
            ValidationError.NEW_PASSWORD_LENGTH_TOO_SHORT -> view?.showPasswordTooShortError()
            ValidationError.NEW_PASSWORD_LENGTH_TOO_LONG -> view?.showPasswordTooLongError()
            ValidationError.EMPTY_PASSWORD_CONFIRMATION -> view?.showEmptyConfirmationError()
            ValidationError.PASSWORD_CONFIRMATION_NOT_EQUAL -> view?.showPasswordMismatchError()
            else -> view?.showUnknownError()
        }
    }
}
