package account.remote

import F9.ApiResponse
import X8.Schedulers
import V8.Subject
import app.documents.dao.StoreProvider
import Y6.AddBookmarkPayload
import Y6.ApiMetaData
import Y6.ApiProvider
import Y6.ApiResult
import Y6.ChangePasswordPayload
import Y6.InitUserResult
import Y6.Labeled
import Y6.ProfileDownloadsResult
import Y6.ProfileResult
import Y6.RemoveBookmarkPayload
import Y6.ResetEmailPayload
import Y6.SelectProfilePayload
import Y6.StartDownloadPayload
import Y6.StatePayload
import Y6.SubscriptionPayload
import Y6.UpdateUserPayload
import Y6.UserResult
import Y6.toConfig
import Y6.toProfile
import Y6.toProfileDownloads
import Y6.toProfilePayload
import Y6.toState
import Y6.toUser
import D6.Optional
import J6.Language
import com.fenrivex.model.common.data.Config
import com.fenrivex.model.common.data.EmailVerificationInfo
import com.fenrivex.model.common.data.InstallationReferralInfo
import com.fenrivex.model.common.data.Profile
import com.fenrivex.model.common.data.ProfileDownloads
import com.fenrivex.model.common.data.PurchaseDetails
import com.fenrivex.model.common.data.State
import com.fenrivex.model.common.data.User
import com.fenrivex.model.common.data.UserFeatures
import com.fenrivex.model.common.data.defaultOrEmpty
import com.fenrivex.model.common.data.emptyProfile
import com.fenrivex.model.common.data.isEmpty
import com.fenrivex.model.common.data.mapToVerifyPurchasePayload
import com.fenrivex.model.common.data.shouldSelectDefaultProfile
import com.fenrivex.model.common.network.util.ErrorException
import d6.Gson
import z8.Completable
import z8.Observable
import z8.Single
import unnamed.dataOf
import unnamed.messageOf
import unnamed.toApiMessageError
import unnamed.toCompletable

class AccountRepositoryImpl(
    private val api: ApiProvider,
    private val gson: Gson,
    val storage: StoreProvider
) : UserRepository {

    private var profileUpdated = false

    private var userUpdated = false

    private val profileSubject = Subject.create<Profile>()

    private val profilesSubject = Subject.create<List<Profile>>()

    init {
        profileSubject.onNext(storage.publicationGroupDao.currentProfile)
        profilesSubject.onNext(storage.publicationGroupDao.user.profiles)
    }

    /**
     * Swaps in the new profile at the old one's index so list order is kept; indexOf finds the
     * first equal element, so after the insert remove() drops the old entry. If no profile has the
     * id, the list is left unchanged.
     */
    private fun replaceProfile(profiles: MutableList<Profile>, profile: Profile) {
        val profileToUpdate = findProfileById(profiles, profile.id)
        profileToUpdate?.let {
            val index = profiles.indexOf(it)
            profiles.add(index, profile)
            profiles.remove(it)
        }
    }

    /**
     * Returns the first profile with the id, or null for an empty list or no match.
     */
    private fun findProfileById(profiles: List<Profile>, profileId: Long): Profile? {
        profiles.forEach {
            if (it.id == profileId) {
                return it
            }
        }
        return null
    }

    /**
     * With no subscription, or one where shouldSelectDefaultProfile() holds, falls back to the
     * default profile (or an empty one). Any other subscription gets an empty profile, so no
     * profile counts as selected.
     */
    private fun defaultProfileFor(user: User): Profile {
        val subscription = user.subscription
        val profiles = user.profiles
        return when (subscription) {
            null -> profiles.defaultOrEmpty()
            else -> when {
                subscription.shouldSelectDefaultProfile() -> profiles.defaultOrEmpty()
                else -> emptyProfile()
            }
        }
    }

    private fun Single<ProfileResult>.mapToProfile(): Single<Profile> = map { it.toProfile() }

    private fun Single<List<ProfileResult>>.mapToProfileList(): Single<List<Profile>> =
        map { it.map { profileResult -> profileResult.toProfile() } }

    private fun Single<UserResult>.mapToUser(): Single<User> = map { it.toUser() }

    /**
     * A null result means the call failed, so the error body is parsed with gson and thrown.
     * Otherwise both values are wrapped in Optional because actionRequired and the config may each
     * be absent.
     */
    fun Single<ApiResponse<ApiResult<InitUserResult>>>.mapToConfigPair(
        gson: Gson
    ): Single<Pair<Optional<String>, Optional<Config>>> =
        map {
            val result = it.result
            if (result != null) {
                Optional(result.actionRequired) to Optional(
                    result.data?.config?.toConfig()
                )
            } else {
                val apiError = it.toApiMessageError(gson)
                throw ErrorException(apiError)
            }
        }

    private fun toProfileDownloads(results: List<ProfileDownloadsResult>) =
        results.map { it.toProfileDownloads() }

    override val accountLanguage: Language?
        get() = storage.publicationGroupDao.accountLanguage?.let { Language.fromCode(it) }

    override fun changeEmail(
        currentEmail: String,
        newEmail: String,
        confirmEmail: String
    ): Single<String> {
        return api.hiddenTitles.changeEmail(
            ResetEmailPayload(
                currentEmail = currentEmail,
                newEmail = newEmail,
                confirmEmail = confirmEmail
            )
        )
            .subscribeOn(Schedulers.io())
            .messageOf(gson)
    }

    override fun changePassword(
        currentPassword: String,
        newPassword: String,
        confirmPassword: String
    ): Single<String> {
        return api.hiddenTitles.changePassword(
            ChangePasswordPayload(
                currentPassword = currentPassword,
                newPassword = newPassword,
                newPasswordConfirmation = confirmPassword
            )
        )
            .subscribeOn(Schedulers.io())
            .messageOf(gson)
    }

    override val config: Config
        get() = storage.publicationGroupDao.config

    override val currentProfile: Profile
        get() = storage.publicationGroupDao.currentProfile

    /**
     * Errors while clearing are dropped, so subscribers always see completion.
     */
    override fun clearAllData(): Completable = Completable.fromAction {
        storage.publicationGroupDao.clearAll()
    }
        .subscribeOn(Schedulers.io())
        .onErrorComplete()

    override fun clearCache() = storage.publicationGroupDao.clearPreferences()

    /**
     * Only the pending action is cleared; user, token and profiles stay stored.
     */
    override fun clearUser() {
        storage.publicationGroupDao.actionRequired = null
    }

    override fun createProfile(newProfile: Profile): Single<List<Profile>> {
        return api.hiddenTitles
            .createProfile(newProfile.toProfilePayload())
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .mapToProfileList()
    }

    override val defaultProfile: Profile
    get() = storage.publicationGroupDao.user.profiles.defaultOrEmpty()

    /**
     * The profile id is read when this method is called, not when the Completable is subscribed.
     */
    override fun deleteDocumentPage(documentId: String, page: Int): Completable {
        return api.hiddenTitles.removeBookmark(
            RemoveBookmarkPayload.create(
                page = page,
                documentId = documentId,
                profileId = currentProfile.id
            )
        )
            .subscribeOn(Schedulers.io())
            .toCompletable(gson)
    }

    override fun deleteProfile(profileId: Long): Single<String> = api.hiddenTitles
        .deleteProfile(profileId).subscribeOn(Schedulers.io())
        .messageOf(gson)

    override fun downloadDocumentPage(documentId: String, page: Int): Completable {
        return api.hiddenTitles.addBookmark(
            AddBookmarkPayload.create(
                page = page,
                documentId = documentId,
                profileId = currentProfile.id
            )
        )
            .subscribeOn(Schedulers.io())
            .toCompletable(gson)
    }

    override val installationReferral: InstallationReferralInfo?
        get() = storage.publicationGroupDao.installationReferral

    /**
     * False when the user has no profiles or the stored current profile's id is not among them.
     */
    override val isCurrentProfileListed: Boolean
        get() {
            val profileId = storage.publicationGroupDao.currentProfile.id
            storage.publicationGroupDao.user.profiles.forEach {
                if (profileId == it.id) return true
            }
            return false
        }

    override val isSubscriptionActive: Boolean
        get() = storage.publicationGroupDao.subscriptionActive

    override fun fetchConfig(): Single<Pair<Optional<String>, Optional<Config>>> {
        return api.bookmarks.fetchConfig()
            .subscribeOn(Schedulers.io())
            .mapToConfigPair(gson)
    }

    /**
     * Missing data fails the Single with the parsed API error; the next-page link and
     * actionRequired may still be null on success.
     */
    override fun fetchDownloads(deviceToken: String): Single<out Labeled<List<ProfileDownloads>>> {
        return api.hiddenTitles
            .downloads(deviceToken)
            .subscribeOn(Schedulers.io())
            .map { apiResponse ->
                val data = apiResponse.result?.data
                    ?: throw ErrorException(apiResponse.toApiMessageError(gson))
                val profileDownloads = toProfileDownloads(data)
                val nextPageLink = apiResponse.result?.links?.next
                val actionRequired = apiResponse.result?.actionRequired
                ApiMetaData(profileDownloads, nextPageLink, actionRequired)
            }
    }

    override fun fetchProfile(profileId: Long): Single<Profile> =
        api.hiddenTitles.fetchProfile(profileId)
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .mapToProfile()

    override fun fetchProfiles(): Single<List<Profile>> =
        api.hiddenTitles.fetchProfiles()
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .mapToProfileList()

    override fun fetchProfilesById(id: Long): Single<List<Profile>> {
        return api.hiddenTitles.fetchProfilesById(id)
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .mapToProfileList()
    }

    override fun fetchUser(): Single<User> = api.hiddenTitles.fetchUser().subscribeOn(Schedulers.io())
        .dataOf(gson)
        .mapToUser()

    override val previousToken: String?
    get() = storage.publicationGroupDao.previousToken

    /**
     * An empty stored profile is how "no profile selected" is represented.
     */
    override fun hasSelectedProfile() = !storage.publicationGroupDao.currentProfile.isEmpty()

    override fun linkDocumentToDevice(documentId: String, deviceToken: String): Completable {
        return api.hiddenTitles.linkDocumentToDevice(
            StartDownloadPayload.create(
                documentId = documentId,
                profileId = currentProfile.id,
                deviceToken = deviceToken
            )
        )
            .subscribeOn(Schedulers.io())
            .toCompletable(gson)
    }

    override fun login(payload: UpdateUserPayload): Single<User> {
        return api.hiddenTitles.updateUser(payload)
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .mapToUser()
    }

    override fun logout(): Single<String> = api.hiddenTitles.logout()
        .subscribeOn(Schedulers.io())
        .messageOf(gson)

    override fun observeProfiles(): Observable<List<Profile>> {
        return profilesSubject.onBackpressureLatest()
    }

    /**
     * The user is read once, when this is called, so later saves do not reach this Single.
     */
    override fun observeUser(): Single<User> = Single.just(storage.publicationGroupDao.user)

    override val token: String?
        get() = storage.publicationGroupDao.token

    override val user: User
    get() = storage.publicationGroupDao.user

    override val userFeatures: UserFeatures
    get() = storage.publicationGroupDao.userFeatures

    override fun observeCurrentProfile(): Observable<Profile> = profileSubject.onBackpressureLatest()

    /**
     * The new profile is emitted as soon as this is called, before any subscription or server
     * reply. It is never written to storage here, so the stored profile stays the rollback target.
     */
    override fun updateProfile(profile: Profile): Completable {
        profileSubject.onNext(profile)
        return api.hiddenTitles.selectProfile(SelectProfilePayload.create(profile.id, token))
            .subscribeOn(Schedulers.io())
            .toCompletable(gson)
            .doOnError {
                // Roll back to the stored profile when the server rejects the selection
                profileSubject.onNext(storage.publicationGroupDao.currentProfile)
            }
    }

    override fun updateProfileOnServer(newProfile: Profile): Single<List<Profile>> {
        return api.hiddenTitles
            .updateProfile(newProfile.id, newProfile.toProfilePayload())
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .mapToProfileList()
    }

    /**
     * The stored list is copied before editing; if the id is absent the unchanged list is still
     * saved and emitted.
     */
    override fun updateStoredProfile(profile: Profile) {
        val profiles = storage.publicationGroupDao.user.profiles.toMutableList()
        replaceProfile(profiles, profile)
        saveProfiles(profiles)
    }

    override fun requestAccountDeletion(): Completable =
        api.hiddenTitles.requestAccountDeletion()
            .subscribeOn(Schedulers.io())
            .toCompletable(gson)

    override fun requestPasswordReset(token: String): Single<String> =
        api.hiddenTitles.requestPasswordReset(token).subscribeOn(Schedulers.io())
            .messageOf(gson)

    override fun saveAccountLanguage(accountLanguage: Language) {
        storage.publicationGroupDao.accountLanguage = accountLanguage.code
    }

    override fun saveConfig(config: Config) {
        storage.publicationGroupDao.config = config
    }

    override fun saveInstallationReferral(info: InstallationReferralInfo) {
        storage.publicationGroupDao.installationReferral = info
    }

    /**
     * saveUser re-resolves the current profile against the new list, so removing the selected
     * profile switches to the default one.
     */
    override fun saveProfiles(profiles: List<Profile>) {
        saveUser(
            storage.publicationGroupDao.user.copy(
                profiles = profiles
            )
        )
        profilesSubject.onNext(profiles)
    }

    override fun saveToken(token: String?) {
        storage.publicationGroupDao.token = token
    }

    /**
     * The user must be stored before the lookup, and the previously selected profile's id is
     * matched against the new list. If it is gone, defaultProfileFor picks a replacement.
     */
    override fun saveUser(user: User) {

        storage.publicationGroupDao.user = user
        val currentProfile = storage.publicationGroupDao.currentProfile

        val profilesList = user.profiles
        storage.publicationGroupDao.currentProfile = findProfileById(
            profilesList, currentProfile.id
        ) ?: defaultProfileFor(user)

        // Both values are read back from storage so observers get exactly what was persisted.
        profileSubject.onNext(storage.publicationGroupDao.currentProfile)
        profilesSubject.onNext(storage.publicationGroupDao.user.profiles)
    }

    override fun saveUserFeatures(userFeatures: UserFeatures) {
        storage.publicationGroupDao.userFeatures = userFeatures
    }

    override fun selectSubscriptionPlan(planId: String): Completable {
        return api.hiddenTitles.selectSubscriptionPlan(SubscriptionPayload.create(planId))
            .subscribeOn(Schedulers.io())
            .toCompletable(gson)
    }

    override fun sendEmailVerification(info: EmailVerificationInfo): Completable {
        return api.hiddenTitles.sendEmailVerification(
            userId = info.userId,
            token = info.token
        )
            .subscribeOn(Schedulers.io())
            .toCompletable(gson)
    }

    /**
     * Exactly one profile, the one with this id, is marked default. If the id is not in the list,
     * every profile loses isDefault and the stored current profile is kept.
     */
    override fun selectProfile(profileId: Long) {

        val updatedList = storage.publicationGroupDao.user.profiles.map {
            it.copy(isDefault = it.id == profileId)
        }

        val updatedUser = storage.publicationGroupDao.user.copy(
            profiles = updatedList
        )

        val currentProfile = updatedUser.profiles.firstOrNull {
            it.id == profileId
        } ?: (storage.publicationGroupDao.currentProfile)

        // Storage is updated without emitting to profileSubject or profilesSubject.
        storage.publicationGroupDao.user = updatedUser
        storage.publicationGroupDao.currentProfile = currentProfile
    }

    override fun setActionRequired(actionRequired: String?) {
        storage.publicationGroupDao.actionRequired = actionRequired
    }

    override fun setProfileUpdatedFlag(isUpdated: Boolean) {
        profileUpdated = isUpdated
    }

    override fun setReadingUpdated(isUpdated: Boolean) {
        storage.publicationGroupDao.readingUpdated = isUpdated
    }

    override fun setUserUpdatedFlag(isUpdated: Boolean) {
        userUpdated = isUpdated
    }

    override fun trackReading(isReading: Boolean): Single<State> {
        // The server expects these exact status strings to start or stop the reading counter.
        val status = if (isReading) "counter_start" else "counter_stop"
        return api.bookmarks.postCounter(StatePayload(status = status))
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .map { it.toState() }
    }

    override fun verifyEmailToken(token: String): Single<String> {
        return api.hiddenTitles
            .verifyEmailToken(token)
            .subscribeOn(Schedulers.io())
            .messageOf(gson)
    }

    override fun verifyPurchase(purchaseDetails: PurchaseDetails): Single<String> {
        return api.hiddenTitles.verifyPurchase(purchaseDetails.mapToVerifyPurchasePayload())
            .subscribeOn(Schedulers.io())
            .messageOf(gson)

    }

}
