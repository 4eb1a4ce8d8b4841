/*
 * Drives a profile create/edit screen: it holds the profile as it was opened, or as it was
 * fetched, next to an edited copy, and pushes state and errors to an attached ProfileView. Setters
 * from the view mutate only the edited copy. submitProfile validates every field and then either
 * adds or replaces the profile through an interactor, depending on whether the original is empty.
 * Every Rx result is observed on the main thread and added to the base presenter's disposables.
 * The view is held by the base class and may be null, so every view call is null-safe and is
 * skipped while the view is detached.
 */
package app.profile

import app.base.BasePresenter
import app.core.BuildFlags
import errors.ErrorMapper
import app.interactor.ConfigLoader
import app.interactor.LanguageChangeInteractor
import app.interactor.ReactivateSubscriptionInteractor
import app.interactor.SubscriptionStatusProvider
import app.interactor.SubscriptionType
import app.lifecycle.LifecycleChecker
import app.logging.Logger
import app.notifications.DeviceNotifications
import app.profile2.ProfileDocumentsDeleter
import app.profile2.ProfileFetcher
import app.profile2.ProfileListAdder
import app.profile2.ProfileListReplacer
import app.reference.ReferenceRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import app.search.viewmodel.SearchViewModel
import app.util.IdleMode
import account.remote.UserRepository
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import analytics.events.ScreenName
import app.validation.InputValidator
import app.validation.ValidationError
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.ApiMessageListError
import com.fenrivex.model.common.data.ConnectivityError
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.Language
import com.fenrivex.model.common.data.Profile
import com.fenrivex.model.common.data.emptyProfile
import com.fenrivex.model.common.data.isEmpty
import com.fenrivex.model.common.data.isNotFullFilled
import com.fenrivex.presentation.common.validation.ValidationException
import com.fenrivex.presentation.profile.Salutation
import java.util.Calendar

open class ProfileEditPresenter(
    profile: Profile?,
    private val userRepository: UserRepository = AppContainer.instance.userRepository,
    private val datasRepository: ReferenceRepository = AppContainer.instance.datasRepository,
    private val updateProfileLanguageInteractor: LanguageChangeInteractor =
        AppContainer.instance.updateProfileLanguageInteractor,
    private val deleteProfileInteractor: ProfileDocumentsDeleter =
        AppContainer.instance.deleteProfileInteractor,
    private val createProfileInteractor: ProfileListAdder = AppContainer.instance.createProfileInteractor,
    private val updateProfileInteractor: ProfileListReplacer = AppContainer.instance.updateProfileInteractor,
    private val getProfileFromNetworkInteractor: ProfileFetcher =
        AppContainer.instance.getProfileFromNetworkInteractor,
    private val getSubscriptionStateInteractor: SubscriptionStatusProvider =
        AppContainer.instance.getSubscriptionStateInteractor,
    private val reactivateWebSubscriptionInteractor: ReactivateSubscriptionInteractor =
        AppContainer.instance.reactivateWebSubscriptionInteractor,
    private val deviceNotifications: DeviceNotifications = AppContainer.instance.deviceNotifications,
    private val analytics: ScreenHandler = AppContainer.instance.analytics,
    viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
    lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
    moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor,
) : BasePresenter<ProfileView>(
    viewDataRepository = viewDataRepository,
    lifecycleChecker = lifecycleChecker,
    moveToForegroundInteractor = moveToForegroundInteractor,
),
    ScreenTrackable {
    // A null constructor profile means the screen creates a new profile; any non-null profile,
    // even an empty one, is tracked as an edit.
    private val screenName: ScreenName =
        if (profile == null) {
            ScreenName.NewProfileScreen
        } else {
            ScreenName.EditProfileScreen
        }

    // Open so a subclass can override it; when false, the location holder is hidden and no
    // location is copied into the edited profile.
    open val isFeatureAllowed: Boolean = BuildFlags.isShowPromo
    // Holds the latest fetch, create, update or delete subscription, so onBackPressed can cancel
    // it while loading; each is also added to disposables.
    private var profileDisposable: Disposable? = null
    private var reactivateDisposable: Disposable? = null
    private var initialDataShown = false

    // Starts true and is re-applied to each newly attached view in attachView.
    private var loading: Boolean = true
    private val validator: InputValidator = InputValidator()
    override val screen: ScreenName
        get() = screenName
    override val handler: ScreenHandler
        get() = analytics
    // Open, so a subclass can supply a fixed year for the birth-year range check.
    open val currentYear: Int = Calendar.getInstance().get(Calendar.YEAR)

    // The baseline for change detection, for the new-versus-existing decision and for email
    // verification state; only init and onProfileLoaded assign it.
    private var originalProfile: Profile

    // Receives every edit from the setters; it starts as a copy so the edits leave originalProfile
    // unchanged.
    private var editedProfile: Profile


    private fun onProfileDeleted() {
        view?.showProfileDeleted()
        view?.onNavigateBack()
    }

    // Exceptions that are not a ValidationException leave the view untouched. A
    // ValidationException with any error other than the two email cases is rethrown as
    // IllegalStateException.
    private fun handleEmailValidationError(exception: Exception) {
        if (exception is ValidationException) {
            when (exception.error) {
                ValidationError.INVALID_EMAIL_FORMAT -> {
                    view?.setShouldShowInvalidEmailError(true)
                    view?.showInvalidEmailError()
                }

                ValidationError.EMPTY_EMAIL -> {
                    view?.setShouldShowInvalidEmailError(false)
                    view?.showEmailRequiredError()
                }

                else -> throw IllegalStateException("Invalid ValidationType: ${exception.error} on email validation")
            }
        }
    }

    // Same contract as the email handler: a non-ValidationException is ignored and an unexpected
    // error type throws.
    private fun handleNameValidationError(exception: Exception) {
        if (exception is ValidationException) {
            when (exception.error) {
                ValidationError.INVALID_PROFILE_NAME_LENGTH -> setNameLengthInvalid(true)
                ValidationError.EMPTY_PROFILE_NAME -> {
                    setNameLengthInvalid(false)
                    view?.showNameRequiredError()
                }

                else -> throw IllegalStateException("Invalid ValidationType: ${exception.error} on name validation")
            }
        }
    }

    // The push hint is shown only when the profile wants push notifications but the device has
    // them turned off; for example, true with device notifications disabled shows the hint.
    private fun checkPushSettings(profileNotificationsEnabled: Boolean) {
        when (profileNotificationsEnabled) {
            true ->
                view?.setPushHintVisible(!deviceNotifications.areNotificationsEnabled())
            false -> view?.setPushHintVisible(false)
        }
    }

    // Replaces both the original and the edited profile with the fetched one, so edits made before
    // the fetch returns are discarded and the unchanged check starts fresh.
    private fun onProfileLoaded(profile: Profile) {
        setLoading(false)
        originalProfile = profile
        editedProfile = originalProfile.copy()
        val userProfile = ProfileMapper.toUserProfile(originalProfile)
        view?.showProfile(userProfile)
        view?.setExclamationBadgeVisible(ProfileMapper.isIncomplete(userProfile))
    }

    // Message lists go to per-field errors and coded messages go to their specific flows; loading
    // is turned off after any branch.
    private fun handleError(error: Error) {
        when (error) {
            is ApiMessageListError -> {
                showMessageListError(error)
            }

            is ApiMessageError -> handleApiMessageError(error)
            is ConnectivityError -> view?.showNoConnectivity()
            else -> view?.showNoData()
        }
        setLoading(false)
    }

    // Both subscription-plan codes defer to updatePlanState, while the web no-subscription code
    // goes straight to the delete-profile flow.
    private fun handleApiMessageError(error: ApiMessageError) {
        when (error.code) {
            ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> view?.showMaintenance()
            ErrorCode.NO_SELECTED_SUBSCRIPTION_PLAN.value -> updatePlanState()
            ErrorCode.NO_ACTIVE_SUBSCRIPTION.value -> updatePlanState()
            ErrorCode.WEB_NO_ACTIVE_SUBSCRIPTION.value -> view?.showDeleteProfileFlow()
            ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value -> view?.showBlockedStatus()
            ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value -> view?.showBlockedStatus()
            else -> view?.showSnackbar(error.message)
        }
    }

    // An ACTIVE subscription leads to the delete-profile flow; any other type navigates to the
    // trial-expired screen in idle mode.
    private fun updatePlanState() {
        val subscriptionInfo = getSubscriptionStateInteractor.getSubscriptionInfo()
        when {
            subscriptionInfo.type == SubscriptionType.ACTIVE ->
                view?.showDeleteProfileFlow()

            else ->
                view?.navigateToTrialExpired(IdleMode)
        }
    }

    // The four on*Error methods differ only in their log text; all share handleError.
    private fun onProfileUpdateError(error: Error) {
        Logger.logError("Profile updating is failed with error: $error")
        handleError(error)
    }

    private fun onDeleteError(error: Error) {
        Logger.logError("Profile deletion is failed with error: $error")
        handleError(error)
    }

    private fun onProfileFetchError(error: Error) {
        Logger.logError("Profile fetching is failed with error: $error")
        handleError(error)
    }

    private fun onCreateError(error: Error) {
        Logger.logError("Profile creation is failed with error: $error")
        handleError(error)
    }

    // Re-checks the push hint on each start, since the device notification setting may have
    // changed while the screen was hidden.
    override fun onStart() {
        super.onStart()
        checkPushSettings(editedProfile.pushNotification)
    }

    fun setPushNotification(enabled: Boolean) {
        editedProfile.pushNotification = enabled
        checkPushSettings(enabled)
    }

    // Requests a resend of the verification email for originalProfile.id; this is the action wired
    // to the confirm-email button in updateViewState.
    fun deleteProfile() {
        userRepository
            .resendProfileEmailVerification(originalProfile.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onSuccess = {
                view?.showConfirmationEmailSent()
            }, onError = { error ->
                showCreateError(ErrorMapper.map(error))
            }).addTo(disposables)
    }

    fun submitProfile() {
        view?.clearErrors()
        saveProfile()
    }

    // The current loading flag is applied to the new view first, then the screen state is rebuilt;
    // the profile display and fetch inside loadInitialState happen only on the first attach.
    override fun attachView(view: ProfileView) {
        super.attachView(view)
        setLoading(loading)
        loadInitialState()
    }

    // Reached only from subscription reactivation, and it shows errors without touching the
    // loading flag.
    private fun showUpdateError(error: Error) {
        if (error is ApiMessageError) {
            view?.showSnackbar(error.message)
        } else if (error is ConnectivityError) {
            view?.showNoConnectivity()
        } else {
            view?.showNoData()
        }
    }

    private fun showCreateError(error: Error) {
        if (error is ApiMessageError) {
            view?.showSnackbar(error.message)
        } else if (error is ConnectivityError) {
            view?.showNoConnectivity()
        } else {
            view?.showNoData()
        }
    }

    // While a request is loading, back cancels it instead of leaving. Otherwise any difference
    // found by Profile's equals asks for confirmation before leaving.
    fun onBackPressed() {
        val isProfileUnchanged = editedProfile == originalProfile

        when {
            loading -> {
                profileDisposable?.dispose()
                setLoading(false)
            }

            !isProfileUnchanged -> view?.showCancelEditDialog()
            else -> view?.navigateBack()
        }
    }

    // Clears the avatar and locations picked on other screens so they don't override the profile
    // the next time this presenter or another one reads them.
    override fun onStop() {
        super.onStop()
        viewDataRepository.apply {
            clearAvatar()
            clearLocations()
        }
    }

    // An empty string becomes null; the validator then decides whether a missing year is an error.
    fun setBirthYear(year: String) {
        editedProfile.birthYear = year.emptyToNull()
    }

    // Deletes the documents of originalProfile.id; on completion the view shows a deleted message
    // and navigates back.
    fun deleteAccount() {
        view?.clearErrors()
        setLoading(true)
        deleteProfileInteractor
            .deleteProfileDocuments(originalProfile.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { error ->
                onDeleteError(ErrorMapper.map(error))
            }, onComplete = {
                onProfileDeleted()
            })
            .addTo(disposables)
            .also { profileDisposable = it }
    }

    private fun setLoading(show: Boolean) {
        loading = show
        view?.setLoading(show)
    }

    // Confirm-email stays enabled only while the typed email equals the original one. For example,
    // changing "a@x" to "b@x" disables it.
    fun setEmail(email: String) {
        editedProfile.email = email.emptyToNull()
        view?.setConfirmEmailEnabled(isEmailUnchanged())
    }

    fun setEmailNotification(enabled: Boolean) {
        editedProfile.emailNotification = enabled
    }

    fun setGender(gender: String) {
        editedProfile.gender = gender.emptyToNull()
    }

    fun setLanguage(language: Language) {
        editedProfile.language = language
    }

    fun setName(name: String) {
        editedProfile.name = name
    }

    private fun setNameLengthInvalid(lengthIsInvalid: Boolean) {
        view?.setNameHelperVisible(lengthIsInvalid)
    }

    // Sends the whole edited profile; on completion saveProfileChanges decides about the email
    // notice, the language update and navigation.
    private fun updateProfile() {
        updateProfileInteractor
            .replaceProfiles(editedProfile)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { error ->
                onProfileUpdateError(ErrorMapper.map(error))
            }, onComplete = {
                saveProfileChanges()
            })
            .addTo(disposables)
            .also { profileDisposable = it }
    }

    // Only BIRTH_YEAR_NOT_SELECTED gets a view message; any other failure still returns false so
    // the save is blocked.
    private fun saveBirthYear(): Boolean =
        try {
            validator.validateBirthYear(
                editedProfile.birthYear,
                YearsUtil.yearRange(currentYear),
            )
            view?.clearYearErrorState()
            true
        } catch (exception: Exception) {
            if (exception is ValidationException &&
                exception.error == ValidationError.BIRTH_YEAR_NOT_SELECTED
            ) {
                view?.showYearRequiredError()
            }
            false
        }

    // Each non-empty field message is shown and counted, and the avatar message goes to a
    // snackbar. The general message is shown when the error list is empty or no known field
    // matched. For example, errors holding only email and name show two field errors and no
    // snackbar, while errors holding only unknown keys show the snackbar.
    fun showMessageListError(messageListError: ApiMessageListError) {
        Logger.logWarning(
            "Profile update/creation failed! Message: ${messageListError.message}; Errors: ${messageListError.errors}",
        )

        var knownErrorsCount = 0

        messageListError.email()?.takeIf { it.isNotEmpty() }?.let { emailErrorMessage ->
            view?.showEmailError(emailErrorMessage)
            knownErrorsCount++
        }

        messageListError.name()?.takeIf { it.isNotEmpty() }?.let { nameErrorMessage ->
            view?.showNameError(nameErrorMessage)
            knownErrorsCount++
        }

        messageListError.gender()?.takeIf { it.isNotEmpty() }?.let { genderErrorMessage ->
            view?.showGenderError(genderErrorMessage)
            knownErrorsCount++
        }

        messageListError.birthYear()?.takeIf { it.isNotEmpty() }?.let { birthYearErrorMessage ->
            view?.showYearError(birthYearErrorMessage)
            knownErrorsCount++
        }

        messageListError.language()?.takeIf { it.isNotEmpty() }?.let { languageErrorMessage ->
            view?.showLanguageError(languageErrorMessage)
            knownErrorsCount++
        }

        messageListError.avatar()?.takeIf { it.isNotEmpty() }?.let { avatarErrorMessage ->
            view?.showSnackbar(avatarErrorMessage)
            knownErrorsCount++
        }

        if (messageListError.errors.isEmpty() || knownErrorsCount == 0) {
            view?.showSnackbar(messageListError.message)
        }
    }

    // The email rule also takes emailNotification, so whether an empty email is accepted can
    // depend on that flag.
    private fun saveEmail(): Boolean {
        return try {
            validator.validateEmail(editedProfile.email, editedProfile.emailNotification)
            view?.clearEmailError()
            view?.setShouldShowInvalidEmailError(false)
            true
        } catch (exception: Exception) {
            handleEmailValidationError(exception)
            false
        }
    }

    // Allowed values are the value of every Salutation entry.
    private fun saveGender(): Boolean =
        try {
            validator.validateGender(editedProfile.gender, Salutation.values().map { it.value })
            view?.clearGenderError()
            true
        } catch (exception: Exception) {
            if (exception is ValidationException &&
                exception.error == ValidationError.GENDER_NOT_SELECTED
            ) {
                view?.showGenderRequiredError()
            }
            false
        }

    private fun saveLanguage(): Boolean =
        try {
            validator.validateLanguage(editedProfile.language)
            view?.clearYearError()
            true
        } catch (exception: Exception) {
            if (exception is ValidationException &&
                exception.error == ValidationError.LANGUAGE_NOT_SELECTED
            ) {
                view?.showLanguageRequiredError()
            }
            false
        }

    // All five validators run before the result is checked, so every invalid field shows its error
    // in one pass rather than only the first failure.
    private fun saveProfile() {
        val isNameValid = saveName()
        val isEmailValid = saveEmail()
        val isGenderValid = saveGender()
        val isBirthYearValid = saveBirthYear()
        val isLanguageValid = saveLanguage()

        if (isNameValid &&
            isEmailValid &&
            isGenderValid &&
            isBirthYearValid &&
            isLanguageValid
        ) {
            // An empty originalProfile means a new profile, which goes through addProfile.
            // Any other profile goes through replaceProfiles.
            if (originalProfile.isEmpty()) {
                createProfile()
            } else {
                updateProfile()
            }
        }
    }

    // Success also hides the name-length helper left over from an earlier failed attempt.
    private fun saveName(): Boolean {
        return try {
            validator.validateProfileName(editedProfile.name)
            setNameLengthInvalid(false)
            true
        } catch (exception: Exception) {
            handleNameValidationError(exception)
            false
        }
    }

    // Mirrors updateProfile but adds the profile instead of replacing it; both end in
    // saveProfileChanges.
    private fun createProfile() {
        createProfileInteractor
            .addProfile(editedProfile)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { error ->
                onCreateError(ErrorMapper.map(error))
            }, onComplete = {
                saveProfileChanges()
            })
            .addTo(disposables)
            .also { profileDisposable = it }
    }

    // Runs on every attach and after reactivation. Loading is switched off here, then
    // showProfileOnce may switch it back on by starting the first fetch.
    private fun loadInitialState() {
        updateAvatarState()
        updateLocationState()
        updateViewState()
        loadLanguages()
        setLoading(false)
        showProfileOnce()
    }

    // Verification controls are visible only for an unverified original email.
    private fun updateViewState() {
        val emailUnverified = isEmailUnverified()
        view?.setEmailVerificationVisible(emailUnverified)
        view?.setConfirmEmailVisible(emailUnverified)
        view?.setConfirmEmailEnabled(isEmailUnchanged())

        // The confirm action is bound only when there is an unverified email to confirm.
        emailUnverified.takeIf { it }?.let {
            view?.setConfirmEmailAction { deleteProfile() }
        }
    }

    // True when the original email is non-blank and has no verification time; for example, "a@x"
    // with emailVerifiedAt null returns true.
    private fun isEmailUnverified() =
        originalProfile.email.isNullOrBlank().not() && originalProfile.emailVerifiedAt == null

    private fun isEmailUnchanged() = editedProfile.email == originalProfile.email

    // Guarded by initialDataShown, so later attaches or a reactivation neither redraw the initial
    // profile nor refetch it.
    private fun showProfileOnce() {
        if (!initialDataShown) {
            view?.showProfile(ProfileMapper.toUserProfile(originalProfile))
            // An empty original is a new profile, so there is nothing on the server to fetch.
            if (originalProfile.isEmpty().not()) {
                fetchProfile()
            }
            initialDataShown = true
        }
    }

    // A failed fetch leaves the constructor profile in place and reports the error through
    // handleError.
    private fun fetchProfile() {
        setLoading(true)

        getProfileFromNetworkInteractor.fetchProfile(originalProfile.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { error ->
                onProfileFetchError(ErrorMapper.map(error))
            }, onSuccess = { profile ->
                onProfileLoaded(profile)
            })
            .addTo(disposables)
            .also { profileDisposable = it }
    }

    // An avatar picked on another screen takes priority over the saved one and is copied into the
    // edited profile so it is submitted. The incomplete badge is shown only for an existing
    // profile that is not fully filled.
    private fun updateAvatarState() {
        val avatar = viewDataRepository.getAvatar() ?: originalProfile.avatar
        val isNewProfile = originalProfile.isEmpty()
        val isNotFullFilledProfile = originalProfile.isNotFullFilled()
        val showProfileIncomplete = !isNewProfile && isNotFullFilledProfile

        editedProfile.avatar = avatar
        view?.setExclamationBadgeVisible(showProfileIncomplete)

        if (avatar != null) {
            view?.showAvatar(
                avatar,
                isNewProfile,
            )
        }
    }

    private fun updateLocationState() {
        if (isFeatureAllowed) {
            loadLocation()
        } else {
            view?.hideLocationHolder()
        }
    }

    // Only the first location is kept, picked data first and the saved profile second. For
    // example, picked [A, B] gives [A], and nothing from either source gives an empty list.
    private fun loadLocation() {
        val location = viewDataRepository.getLocations()?.firstOrNull() ?: originalProfile.locations.firstOrNull()

        editedProfile.locations = listOfNotNull(location)

        if (location != null) {
            view?.showLocation(location.regionDisplayName)
        }
    }

    private fun loadLanguages() {
        val languages = datasRepository.getLanguages()

        view?.setLanguages(languages)
    }

    // Only "" becomes null; whitespace such as " " is kept.
    private fun String.emptyToNull() = ifEmpty { null }

    // Without a view it returns at once, so neither the email notice, the language update nor back
    // navigation happens.
    private fun saveProfileChanges() {
        val view = view ?: return

        val isUserChangedEmail = originalProfile.email != editedProfile.email
        // The email notice appears only when the email changed to a non-blank value; clearing it
        // shows nothing.
        if (isUserChangedEmail) {
            val isNotBlank = editedProfile.email?.isNotBlank() == true
            if (isNotBlank) {
                view.showConfirmationEmailSent()
            }
        }

        // Active profiles also get the language update, with the view as delegate, and navigation
        // back waits for it. A failure is only logged and still navigates back.
        if (editedProfile.isActive) {
            updateProfileLanguageInteractor
                .execute(
                    profile = editedProfile,
                    delegate = view,
                )
                .subscribeBy(
                    onError = { error ->
                        Logger.logError("Profile language updating is failed with error: $error")
                        view.onNavigateBack()
                    },
                    onComplete = {
                        view.onNavigateBack()
                    },
                ).addTo(disposables)
        } else {
            view.onNavigateBack()
        }
    }

    // Shown only for the default profile; it reads the original, not the edited, profile.
    fun showDefaultProfileHint() {
        if (originalProfile.isDefault) {
            view?.showChangeMailInfo()
        }
    }

    // "android" opens the subscriptions screen and "ios" does nothing. Any other value, null
    // included, triggers a reactivation through the interactor.
    fun checkPlatformSupport() {
        val subscriptionPlatform = getSubscriptionStateInteractor.getSubscriptionInfo().paymentMethod
        when (subscriptionPlatform) {
            "ios" -> {}
            "android" -> view?.openSubscriptions()
            else -> {
                reactivateSubscription()
            }
        }
    }

    // Disposing the previous request first keeps at most one reactivation running. On success the
    // screen state is rebuilt, but the profile is not refetched because initialDataShown is
    // already true.
    private fun reactivateSubscription() {
        reactivateDisposable?.dispose()

        reactivateDisposable = reactivateWebSubscriptionInteractor
            .reactivateSubscription()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { error ->
                showUpdateError(ErrorMapper.map(error))
            }, onComplete = {
                loadInitialState()
            })
            .addTo(disposables)
    }

    // Runs after the property initializers above, none of which read the profiles. A new profile
    // starts with email and push notifications on, and the edited copy starts equal to it so that
    // back navigation sees no change.
    init {
        originalProfile =
            profile ?: emptyProfile().also {
                it.emailNotification = true
                it.pushNotification = true
            }
        editedProfile = originalProfile.copy()
    }
}
