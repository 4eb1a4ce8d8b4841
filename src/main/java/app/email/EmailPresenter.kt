/*
 * Drives the change-email screen. It fills the view with the stored address, checks the new
 * address and its confirmation locally, then calls userRepository.changeEmail and routes the
 * outcome back to the view. The loading flag lives in the presenter, so a view that attaches again
 * gets the same spinner state. The request's Disposable is held in subscription, so back can
 * cancel it, and is also added to disposables. Server errors are sorted by type into field errors,
 * maintenance, blocked-user, connectivity or general messages.
 */
package app.email

import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import app.base.BasePresenter
import app.error.toError
import app.interactor.ConfigLoader
import app.lifecycle.LifecycleChecker
import app.logging.Logger
import app.search.viewmodel.SearchViewModel
import app.strings.StringKey
import app.strings.getTranslationName
import app.util.ActiveMode
import app.util.AppResources
import app.util.ErrorMode
import app.validation.InputValidator
import app.validation.ValidationError
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.ApiMessageListError
import com.fenrivex.model.common.data.ConnectivityError
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.isCandylandBuySubscription
import com.fenrivex.model.common.data.isCandylandConfirmEmail
import com.fenrivex.presentation.common.validation.ValidationException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

/**
 * Change e-mail: validates the new address and its confirmation, sends the change and, once the
 * server accepts it, shows its message and leaves for the account screen (the new address is
 * confirmed through the e-mail link).
 */
open class EmailPresenter(
    private val userRepository: UserRepository = AppContainer.instance.userRepository,
    private val resources: AppResources = AppContainer.instance.resources,
    analytics: ScreenHandler = AppContainer.instance.analytics,
    viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
    lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
    moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor,
) : BasePresenter<EmailView>(viewDataRepository, lifecycleChecker, moveToForegroundInteractor),
    ScreenTrackable {

    /**
     * Identifies this screen for ScreenTrackable; handler is the analytics sink it reports
     * through.
     */
    override val screen: ScreenName = ScreenName.EmailScreen
    override val handler: ScreenHandler = analytics
    /**
     * Kept apart from disposables so onBackPressed can dispose only the running change request.
     */
    private var subscription: Disposable? = null
    /**
     * Outlives the view, so attachView can restore the spinner when a view returns mid-request.
     */
    private var loading = false

    /**
     * validateEmail reports failures by throwing ValidationException, which submit catches.
     */
    private val validator = InputValidator()

    override fun attachView(view: EmailView) {
        super.attachView(view)
        // Prefills the current address from the stored user each time a view attaches.
        view.setEmail(userRepository.user.email)
        view.setLoading(loading)
    }

    override fun onStart() {
        super.onStart()
        // Runs on each start, so coming back to the screen reports it again.
        openScreen()
    }

    /**
     * A buy-subscription action shows the expired-trial prompt in ErrorMode and a confirm-email
     * action shows it in ActiveMode. Other codes are ignored.
     */
    override fun onActionRequired(actionRequired: String) {
        when {
            actionRequired.isCandylandBuySubscription() -> view?.showTrialExpired(ErrorMode)
            actionRequired.isCandylandConfirmEmail() -> view?.showTrialExpired(ActiveMode)
        }
    }

    /**
     * Back cancels a running request.
     */
    fun onBackPressed() {
        // Acts only while a request runs. Disposing keeps either callback from running, so the
        // flag has to be reset here.
        if (loading) {
            subscription?.dispose()
            setLoading(false)
        }
    }

    fun submit(currentEmail: String, newEmail: String, confirmEmail: String) {
        // Old field errors are cleared first, so only this attempt's errors show.
        view?.clearErrors()
        try {
            // Only the new address gets a format check. The confirmation is compared below, and
            // the current address is not checked here.
            validator.validateEmail(newEmail)
        } catch (validationError: ValidationException) {
            // EMPTY_EMAIL gets the required message; every other validation error gets the
            // invalid-format message.
            view?.showNewEmailError(
                translate(
                    if (validationError.error == ValidationError.EMPTY_EMAIL) StringKey.error_email_required
                    else StringKey.error_email_invalid
                )
            )
            return
        }
        if (newEmail != confirmEmail) {
            view?.showConfirmEmailError(translate(StringKey.register_error_different_email))
            return
        }
        // Set before subscribing, so the spinner is on for the whole request.
        setLoading(true)
        // Results are observed on the main thread because both callbacks touch the view. The first
        // lambda handles a failure; the second receives the server's success message.
        subscription = userRepository.changeEmail(currentEmail, newEmail, confirmEmail)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                { it.toError().map() },
                { handleMessage(it) }
            ).addTo(disposables)
    }

    /**
     * Resolves the key to its translation-resource name, then to the displayed string.
     */
    private fun translate(key: StringKey) = resources.getString(getTranslationName(key))

    /**
     * Keeps the flag and the view's spinner in step.
     */
    private fun setLoading(loading: Boolean) {
        this.loading = loading
        view?.setLoading(loading)
    }

    /**
     * Success ends loading, shows the server's message and leaves for the confirmation screen.
     */
    private fun handleMessage(message: String) {
        setLoading(false)
        view?.showSnackbar(message)
        view?.navigateToConfirmation()
    }

    /**
     * Each branch only updates the view. The also block then clears loading whichever branch ran,
     * the fallback for other error types included.
     */
    private fun Error.map() =
        when (this) {
            is ApiMessageListError -> showListError(this)
            is ApiMessageError -> showApiError(this)
            is ConnectivityError -> view?.showNoConnectivityError()
            else -> view?.showNoDataError()
        }.also {
            setLoading(false)
        }

    /**
     * Compares the code with the known ErrorCode values; any other code shows the server's message
     * text.
     */
    private fun showApiError(error: ApiMessageError) {
        when (error.code) {
            ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> view?.showMaintenanceError()
            ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value -> view?.showUserBlockedError()
            else -> view?.showErrorMessage(error.message)
        }
    }

    /**
     * Field errors come first. The new-address error is taken from newEmail, falling back to
     * email, and the confirmation error goes to its own field.
     */
    private fun showListError(error: ApiMessageListError) {
        Logger.warn("Change email failed! Message: ${error.message}; Errors: ${error.errors}")
        val newEmailError = error.newEmail() ?: error.email()
        val confirmationError = error.confirmation()
        newEmailError?.let { view?.showNewEmailError(it) }
        confirmationError?.let { view?.showConfirmEmailError(it) }
        // Null and empty count alike here. For example, a new-address error of "" with no
        // confirmation error is passed to the field and also brings up the general message.
        if (newEmailError.isNullOrEmpty() && confirmationError.isNullOrEmpty()) {
            view?.showErrorMessage(error.message)
        }
    }
}
