/*
 * Runs the personal details screen. On attach it copies the stored user into view data, listens
 * for connectivity changes and loads the country list on an IO thread to turn the country code
 * into a display name. Saving checks the five fields in order, sends an UpdateUserPayload and
 * turns the result or error into view calls. The inProgress flag and the view's loading state
 * change together through setInProgress. A country load that fails for lack of network sets
 * countryRetryPending, so the next reconnect retries it. attachView must run before
 * validateChanges or showCurrentDetails, because both read the lateinit snapshot.
 */
package app.personaldetails

import app.base.BasePresenter
import app.logging.Logger
import app.error.toError
import app.connectivity.ConnectivityMonitor
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import app.dto.UpdateUserPayload
import app.validation.InputValidator
import app.validation.ValidationError
import app.interactor.CachedCountryListLoader
import app.interactor.ConfigLoader
import app.profile2.UserSaver
import account.remote.UserRepository
import app.search.viewmodel.SearchViewModel
import app.lifecycle.LifecycleChecker
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.ConnectivityError
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.findByIso
import com.fenrivex.presentation.common.validation.ValidationException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class PersonalDetailsPresenter(
    private val userRepository: UserRepository = AppContainer.instance.userRepository,
    private val getCountriesInteractor: CachedCountryListLoader = AppContainer.instance.getCountriesInteractor,
    private val updateUserInteractor: UserSaver = AppContainer.instance.updateUserInteractor,
    private val connectivityChecker: ConnectivityMonitor = AppContainer.instance.connectivityChecker,
    analytics: ScreenHandler = AppContainer.instance.analytics,
    viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
    lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
    moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor
) : BasePresenter<PersonalDetailsView>(viewDataRepository, lifecycleChecker, moveToForegroundInteractor), ScreenTrackable,
    ConnectivityMonitor.ConnectivityListener {

    private var countryDisposable: Disposable? = null
    private var updateDisposable: Disposable? = null
    /**
     * Snapshot of the user taken on each attachView; the edit comparison and the displayed details
     * both read it.
     */
    private lateinit var personalDetailsViewData: PersonalDetailsViewData
    /**
     * Set only when a country load fails with a ConnectivityError; cleared when the next load
     * starts.
     */
    private var countryRetryPending = false
    /**
     * True from the start of a save until validation fails, the save finishes or it is cancelled;
     * onResume reads it back.
     */
    private var inProgress = false
    override val screen: ScreenName = ScreenName.PersonalDetailsScreen
    override val handler: ScreenHandler = analytics
    private val validator = InputValidator()

    /**
     * Reapplies the loading state, so a view resumed during a save shows the spinner again.
     */
    override fun onResume() {
        super.onResume()
        openScreen()
        view?.setLoading(inProgress)
    }

    /**
     * The listener added here is removed in onStop, not on detach.
     */
    override fun attachView(view: PersonalDetailsView) {
        super.attachView(view)
        connectivityChecker.addListener(this)
        personalDetailsViewData = userRepository.user.toPersonalDetailsViewData()
        loadCountries(personalDetailsViewData.countryCode)
    }

    /**
     * Does nothing unless a save is running; disposing the subscription means neither save
     * callback runs.
     */
    fun cancelUpdate() {
        if (inProgress) {
            updateDisposable?.dispose()
            setInProgress(false)
        }
    }

    fun openCountryPicker() {
        view?.showCountryPicker()
    }

    /**
     * Only the five editable fields are compared, so email and country never count as changes.
     * Example: a stored city of "Oslo" and an entered "Bergen" give showUnsavedChanges.
     */
    fun validateChanges(firstName: String, lastName: String, address: String, postcode: String, city: String) {
        if (personalDetailsViewData.firstName == firstName &&
            personalDetailsViewData.lastName == lastName &&
            personalDetailsViewData.address == address &&
            personalDetailsViewData.zip == postcode &&
            personalDetailsViewData.city == city) {
            view?.showViewMode()
        } else {
            view?.showUnsavedChanges()
        }
    }

    fun showCurrentDetails() {
        view?.showPersonalDetails(personalDetailsViewData)
        view?.showViewMode()
    }

    fun onInfoClicked() {
        view?.showEditableDetails()
    }

    fun retryCountryLoad() {
        // The isInitialized guard keeps a retry before attachView from touching the lateinit
        // snapshot.
        if (this::personalDetailsViewData.isInitialized) loadCountries(personalDetailsViewData.countryCode)
    }

    fun savePersonalDetails(firstName: String, lastName: String, address: String, postcode: String, city: String) {
        // Loading starts and Save is disabled before validation, so a double tap cannot send two
        // saves.
        view?.clearErrors()
        setInProgress(true)
        view?.setSaveEnabled(false)
        // The first validator that throws stops the chain. An invalid first name and an invalid
        // city therefore show only the first-name error.
        try {
            validator.validateFirstName(firstName)
            validator.validateLastName(lastName)
            validator.validateAddress(address)
            validator.validatePostcode(postcode)
            validator.validateCity(city)
            updatePersonalDetails(UpdateUserPayload(firstName, lastName, address, postcode, city))
        } catch (validationError: ValidationException) {
            // Undoes the progress state set above, because no request was sent.
            setInProgress(false)
            view?.setSaveEnabled(true)
            showValidationError(validationError)
        }
    }

    override fun onConnectivityChanged(connected: Boolean) {
        // Retries only after a network-caused country failure, so other errors are not retried on
        // reconnect.
        if (connected && countryRetryPending) {
            if (this::personalDetailsViewData.isInitialized) loadCountries(personalDetailsViewData.countryCode)
        }
    }

    override fun onStop() {
        super.onStop()
        connectivityChecker.removeListener(this)
    }

    private fun loadCountries(countryCode: String) {
        // a request that is still running is not restarted
        if (countryDisposable?.isDisposed == false) return
        // Clears the flag before the new attempt; a new network failure sets it again.
        countryRetryPending = false
        countryDisposable?.dispose()
        countryDisposable = getCountriesInteractor.getCountries()
            .subscribeOn(Schedulers.io())
            .map {
                // Keeps only the name of the entry that findByIso returns for the snapshot's ISO
                // code.
                it.findByIso(countryCode).name
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onSuccess = {
                    handleCountryName(it)
                },
                onError = { error ->
                    Logger.error("Country fetching failed with error: ${error.toError()}")
                    handleCountryFetchError(error.toError())
                }
            )
            .addTo(disposables)
    }

    /**
     * A network failure shows a retry prompt and arms the reconnect retry. API errors go by code,
     * and anything else is an unknown error.
     */
    private fun handleCountryFetchError(error: Error) {
        when (error) {
            is ConnectivityError -> showNetworkError()
            is ApiMessageError -> handleFetchApiError(error)
            else -> view?.showUnknownError()
        }
    }

    private fun handleCountryName(countryName: String) {
        // Details are shown only once the country name resolves, so both appear together.
        view?.showPersonalDetails(personalDetailsViewData)
        view?.setCountryName(countryName)
    }

    private fun showNetworkError() {
        countryRetryPending = true
        view?.showConnectionRetry()
    }

    private fun handleFetchApiError(error: ApiMessageError) {
        when (error.code) {
            // During maintenance a country-load failure shows a full maintenance screen, while a
            // failed save shows only a maintenance error.
            ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> view?.showMaintenanceScreen()
            // Both external login codes give the same external login error.
            ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value -> view?.showExternalLoginError()
            ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value -> view?.showExternalLoginError()
            else -> view?.showUnknownError()
        }
    }

    /**
     * ValidationError values without a branch show nothing.
     */
    private fun showValidationError(validationError: ValidationException) = when (validationError.error) {
        ValidationError.INVALID_FIRST_NAME_LENGTH -> view?.showInvalidFirstNameError()
        ValidationError.INVALID_LAST_NAME_LENGTH -> view?.showInvalidLastNameError()
        ValidationError.INVALID_ADDRESS_LENGTH -> view?.showInvalidAddressError()
        ValidationError.INVALID_POSTCODE_LENGTH -> view?.showInvalidPostcodeError()
        ValidationError.INVALID_CITY_LENGTH -> view?.showInvalidCityError()
        else -> {}
    }

    private fun updatePersonalDetails(updateUserPayload: UpdateUserPayload) {
        // Callbacks run on the main thread. On success the screen returns to view mode; on failure
        // Save is enabled again and the error is mapped to a message.
        updateDisposable = updateUserInteractor.saveUser(updateUserPayload)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onComplete = {
                    setInProgress(false)
                    view?.showViewMode()
                    view?.onUpdateFinished()
                },
                onError = {
                    setInProgress(false)
                    view?.setSaveEnabled(true)
                    Logger.error("Personal details updating failed with error: ${it.toError()}")
                    handleUpdateError(it.toError())
                }
            )
    }

    /**
     * Unlike country loading, a network failure here shows a message and arms no retry.
     */
    private fun handleUpdateError(error: Error) {
        when (error) {
            is ConnectivityError -> view?.showNoConnectionError()
            is ApiMessageError -> handleUpdateApiError(error)
            else -> view?.showGenericError()
        }
        view?.setLoading(false)
    }

    private fun handleUpdateApiError(error: ApiMessageError) {
        when (error.code) {
            ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> view?.showMaintenanceError()
            ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value -> view?.showExternalLoginError()
            ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value -> view?.showExternalLoginError()
            else -> view?.showGenericError()
        }
    }

    /**
     * The only place inProgress changes, so the flag and the spinner stay in step.
     */
    private fun setInProgress(inProgress: Boolean) {
        this.inProgress = inProgress
        view?.setLoading(inProgress)
    }
}
