package account.remote

import io.reactivex.schedulers.Schedulers
import io.reactivex.processors.BehaviorProcessor
import app.documents.dao.StoreProvider
import app.dto.AddBookmarkPayload
import app.dto.ApiMetaData
import app.dto.ApiProvider
import app.dto.ApiResult
import app.dto.ChangePasswordPayload
import app.dto.InitUserResult
import app.dto.Labeled
import app.dto.ProfileDownloadsResult
import app.dto.ProfileResult
import app.dto.RemoveBookmarkPayload
import app.dto.ResetEmailPayload
import app.dto.SelectProfilePayload
import app.dto.StartDownloadPayload
import app.dto.StatePayload
import app.dto.SubscriptionPayload
import app.dto.UpdateUserPayload
import app.dto.UserResult
import app.dto.toConfig
import app.dto.toProfile
import app.dto.toProfileDownloads
import app.dto.toProfilePayload
import app.dto.toState
import app.dto.toUser
import app.tracking.Optional
import settings.Language2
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
import com.fenrivex.model.common.data.hasActiveSubscription
import com.fenrivex.model.common.data.emptyProfile
import com.fenrivex.model.common.data.isEmpty
import com.fenrivex.model.common.data.mapToVerifyPurchasePayload
import com.fenrivex.model.common.data.shouldSelectDefaultProfile
import com.fenrivex.model.common.network.util.ErrorException
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import retrofit2.Response
import unnamed.dataOf
import unnamed.messageOf
import unnamed.toApiMessageError
import unnamed.toCompletable

/**
 * Repository for the account, its profiles and the device's session, working against two remote
 * API groups and a local store. Network methods return lazy Rx types that run on the IO scheduler,
 * while getters and setters read or write the store synchronously. The current profile and the
 * profile list are also pushed through two processors, so observers see changes made by saveUser,
 * saveProfiles and updateProfile.
 */
class AccountRepositoryImpl(
    private val api: ApiProvider,
    private val gson: Gson,
    val storage: StoreProvider
) : UserRepository {

    private var profileUpdated = false

    private var userUpdated = false

    private var readingUpdated = false

    /**
     * Holds the latest current profile. As a BehaviorProcessor it replays the last value to each
     * new subscriber.
     */
    private val profileSubject = BehaviorProcessor.create<Profile>()

    /**
     * Holds the latest profile list and replays it to late subscribers in the same way as
     * profileSubject.
     */
    private val profilesSubject = BehaviorProcessor.create<List<Profile>>()

    /**
     * Seeds both processors from the store, so the first subscriber gets the persisted profile and
     * list at once instead of waiting for the next save.
     */
    init {
        profileSubject.onNext(storage.publicationGroupDao.getProfile())
        profilesSubject.onNext(storage.publicationGroupDao.getUser().profiles)
    }

    /**
     * Swaps in a profile with the same id at the old one's position; if no id matches, the list is
     * left unchanged. The new profile is inserted before the old one is removed, so the index
     * stays valid. For example, with ids [1,2,3] and a new profile 2, the list becomes [1, new 2,
     * 3].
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
     * Linear search by id that returns the first match, or null when the list is empty or has no
     * such id.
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
     * Picks the fallback profile after a user save. A user with no subscription, or whose
     * subscription asks for the default profile, gets the list's default (or an empty profile).
     * Any other subscription gets an empty profile, which hasSelectedProfile reports as nothing
     * selected.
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
     * Turns the raw init-user response into the pending action and the config, each wrapped in
     * Optional because either may be absent. A missing body is treated as a failure. The error is
     * parsed from the response and thrown as ErrorException, so the Single fails instead of
     * emitting.
     */
    fun Single<Response<ApiResult<InitUserResult>>>.mapToConfigPair(
        gson: Gson
    ): Single<Pair<Optional<String>, Optional<Config>>> =
        map {
            val result = it.body()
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

    /**
     * Null when no language code is stored; otherwise the stored code is converted back through
     * Language2.fromCode.
     */
    override val accountLanguage: Language2?
        get() = storage.publicationGroupDao.getAccountLanguage()?.let { Language2.fromCode(it) }

    override fun changeEmail(
        currentEmail: String,
        newEmail: String,
        confirmEmail: String
    ): Single<String> {
        // Like the other network calls here, the request is subscribed on the IO scheduler, and
        // the reply is reduced to its message text with the shared Gson.
        return api.hiddenTitles.changeEmail(
            ResetEmailPayload(
                email = currentEmail,
                newEmail = newEmail,
                newEmailConfirmation = confirmEmail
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
                password = currentPassword,
                newPassword = newPassword,
                newPasswordConfirmation = confirmPassword
            )
        )
            .subscribeOn(Schedulers.io())
            .messageOf(gson)
    }

    override val config: Config
        get() = storage.publicationGroupDao.getConfig()

    override val currentProfile: Profile
        get() = storage.publicationGroupDao.getProfile()

    /**
     * Wipes the stored session off the calling thread. onErrorComplete turns any failure into
     * completion, so callers never see an error from this call.
     */
    override fun clearAllData(): Completable = Completable.fromAction {
        storage.publicationGroupDao.clearSession()
    }
        .subscribeOn(Schedulers.io())
        .onErrorComplete()

    override fun clearInstallationReferralInfo() = storage.publicationGroupDao.clearInstallationReferralInfo()

    /**
     * Only resets the stored tracked-downloads action to null; other stored user data is kept.
     */
    override fun clearUser() {
        storage.publicationGroupDao.setTrackedDownloadsAction(null)
    }

    override fun createProfile(newProfile: Profile): Single<List<Profile>> {
        return api.hiddenTitles
            .createProfile(newProfile.toProfilePayload())
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .mapToProfileList()
    }

    /**
     * Read from the stored user's profiles, not from the current selection, so it can differ from
     * currentProfile.
     */
    override val defaultProfile: Profile
    get() = storage.publicationGroupDao.getUser().profiles.defaultOrEmpty()

    /**
     * The profile id is read from the store when this method is called, not when the Completable
     * is subscribed.
     */
    override fun deleteDocumentPage(documentId: String, page: Int): Completable {
        return api.hiddenTitles.removeBookmark(
            RemoveBookmarkPayload.create(
                page = page,
                documentHash = documentId,
                profileId = currentProfile.id
            )
        )
            .subscribeOn(Schedulers.io())
            .toCompletable(gson)
    }

    override fun deleteProfile(profileId: Long): Single<List<Profile>> = api.hiddenTitles
        .deleteProfile(profileId).subscribeOn(Schedulers.io())
        .dataOf(gson)
        .mapToProfileList()

    /**
     * As in deleteDocumentPage, the current profile id is read from the store at call time.
     */
    override fun downloadDocumentPage(documentId: String, page: Int): Completable {
        return api.hiddenTitles.addBookmark(
            AddBookmarkPayload.create(
                page = page,
                documentHash = documentId,
                profileId = currentProfile.id
            )
        )
            .subscribeOn(Schedulers.io())
            .toCompletable(gson)
    }

    override val installationReferral: InstallationReferralInfo?
        get() = storage.publicationGroupDao.getInstallationReferralInfo()

    /**
     * Reports whether the stored current profile's id still appears in the stored user's profile
     * list. It returns false when the list is empty.
     */
    override val isCurrentProfileListed: Boolean
        get() {
            val profileId = storage.publicationGroupDao.getProfile().id
            storage.publicationGroupDao.getUser().profiles.forEach {
                if (profileId == it.id) return true
            }
            return false
        }

    override val isSubscriptionActive: Boolean
        get() = storage.publicationGroupDao.getUser().hasActiveSubscription()

    override fun fetchConfig(): Single<Pair<Optional<String>, Optional<Config>>> {
        return api.bookmarks.fetchConfig()
            .subscribeOn(Schedulers.io())
            .mapToConfigPair(gson)
    }

    /**
     * The body's data is mandatory: if it is missing, the error is parsed from the response and
     * thrown, so the Single fails. The next-page link and the pending action are optional and pass
     * through as null. They are bundled with the mapped downloads into an ApiMetaData.
     */
    override fun fetchDownloads(deviceToken: String): Single<out Labeled<List<ProfileDownloads>>> {
        return api.hiddenTitles
            .downloads(deviceToken)
            .subscribeOn(Schedulers.io())
            .map { apiResponse ->
                val data = apiResponse.body()?.data
                    ?: throw ErrorException(apiResponse.toApiMessageError(gson))
                val profileDownloads = toProfileDownloads(data)
                val nextPageLink = apiResponse.body()?.links?.next
                val actionRequired = apiResponse.body()?.actionRequired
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

    override fun fetchUser(): Single<User> = api.hiddenTitles.fetchUser().subscribeOn(Schedulers.io())
        .dataOf(gson)
        .mapToUser()

    override fun getActionRequired(): String? = storage.publicationGroupDao.getTrackedDownloadsAction()

    /**
     * True when the stored current profile is not the empty profile produced by emptyProfile.
     */
    override fun hasSelectedProfile() = !storage.publicationGroupDao.getProfile().isEmpty()

    override fun linkDocumentToDevice(documentId: String, deviceToken: String): Completable {
        return api.hiddenTitles.linkDocumentToDevice(
            StartDownloadPayload.create(
                documentHash = documentId,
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

    /**
     * onBackpressureLatest keeps only the newest list for slow consumers, so intermediate lists
     * may be skipped.
     */
    override fun observeProfiles(): Flowable<List<Profile>> {
        return profilesSubject.onBackpressureLatest()
    }

    /**
     * Wraps the user as stored at call time; it is not refreshed when the store changes later.
     */
    override fun observeUser(): Single<User> = Single.just(storage.publicationGroupDao.getUser())

    override val token: String?
        get() = storage.publicationGroupDao.getPushToken()

    override val user: User
    get() = storage.publicationGroupDao.getUser()

    override val userFeatures: UserFeatures
    get() = storage.publicationGroupDao.getUserFeatures()

    /**
     * Same backpressure rule as observeProfiles: slow subscribers only get the newest profile.
     */
    override fun observeCurrentProfile(): Flowable<Profile> = profileSubject.onBackpressureLatest()

    /**
     * Emits the new profile to observers at call time, before the request is subscribed. Only if
     * the server call fails is the store's profile emitted again. That stored profile is not
     * written by this method.
     */
    override fun updateProfile(profile: Profile): Completable {
        profileSubject.onNext(profile)
        return api.hiddenTitles.selectProfile(SelectProfilePayload.newSelect(profile.id, token))
            .subscribeOn(Schedulers.io())
            .toCompletable(gson)
            .doOnError {
                // Roll back to the stored profile when the server rejects the selection
                profileSubject.onNext(storage.publicationGroupDao.getProfile())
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
     * Loads the stored list, swaps in the profile with the matching id and saves through
     * saveProfiles. A profile whose id is not in the list leaves the list unchanged.
     */
    override fun updateStoredProfile(profile: Profile) {
        val profiles = storage.publicationGroupDao.getUser().profiles.toMutableList()
        replaceProfile(profiles, profile)
        saveProfiles(profiles)
    }

    override fun requestAccountDeletion(): Completable =
        api.hiddenTitles.requestAccountDeletion()
            .subscribeOn(Schedulers.io())
            .toCompletable(gson)

    override fun requestPasswordReset(token: String): Single<String> =
        api.hiddenTitles.confirmResetEmail(token).subscribeOn(Schedulers.io())
            .messageOf(gson)

    override fun resendEmailVerification(): Single<String> =
        api.hiddenTitles.resendEmailVerification()
            .subscribeOn(Schedulers.io())
            .messageOf(gson)

    override fun resendProfileEmailVerification(profileId: Long): Single<String> =
        api.hiddenTitles.resendProfileEmailVerification(profileId)
            .subscribeOn(Schedulers.io())
            .messageOf(gson)

    override fun saveAccountLanguage(accountLanguage: Language2) {
        storage.publicationGroupDao.setAccountLanguage(accountLanguage.code)
    }

    override fun saveConfig(config: Config) {
        storage.publicationGroupDao.setConfig(config)
    }

    override fun saveInstallationReferral(info: InstallationReferralInfo) {
        storage.publicationGroupDao.setInstallationReferralInfo(info)
    }

    /**
     * Stores a copy of the user with the new list. Through saveUser this also re-checks the
     * current profile against that list. The list is then emitted to profile observers.
     */
    override fun saveProfiles(profiles: List<Profile>) {
        saveUser(
            storage.publicationGroupDao.getUser().copy(
                profiles = profiles
            )
        )
        profilesSubject.onNext(profiles)
    }

    override fun isPushTokenSynced(): Boolean = storage.publicationGroupDao.isPushTokenUpdated()

    override fun setPushTokenSynced(isSynced: Boolean) {
        storage.publicationGroupDao.setPushTokenUpdated(isSynced)
    }

    override fun saveToken(token: String?) {
        storage.publicationGroupDao.setPushToken(token)
    }

    /**
     * The user is written first because everything after it reads from the store. The current
     * profile is kept if its id is still in the new list; the stored copy then comes from that
     * list, so changes to it are picked up. Otherwise defaultProfileFor chooses a replacement. For
     * example, with current id 7: new ids [3,7] keep the new profile 7, while [3,5] fall back.
     * Both processors then re-emit what is stored.
     */
    override fun saveUser(user: User) {

        storage.publicationGroupDao.setUser(user)
        val currentProfile = storage.publicationGroupDao.getProfile()

        val profilesList = user.profiles
        storage.publicationGroupDao.setProfile(findProfileById(
            profilesList, currentProfile.id
        ) ?: defaultProfileFor(user))

        profileSubject.onNext(storage.publicationGroupDao.getProfile())
        profilesSubject.onNext(storage.publicationGroupDao.getUser().profiles)
    }

    override fun saveUserFeatures(userFeatures: UserFeatures) {
        storage.publicationGroupDao.setUserFeatures(userFeatures)
    }

    override fun selectSubscriptionPlan(planId: String): Completable {
        return api.hiddenTitles.selectSubscriptionPlan(SubscriptionPayload.reactivate(planId))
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
     * Marks only the profile whose id matches as default and clears the flag on all others. For
     * example, with ids [1,2,3], selecting 2 sets isDefault true only on 2. If no id matches,
     * every flag is cleared and the stored current profile is kept. Neither processor is notified
     * here.
     */
    override fun selectProfile(profileId: Long) {

        val updatedList = storage.publicationGroupDao.getUser().profiles.map {
            it.copy(isDefault = it.id == profileId)
        }

        val updatedUser = storage.publicationGroupDao.getUser().copy(
            profiles = updatedList
        )

        // The profile is taken from the updated list, so the stored current profile has the new
        // isDefault value.
        val currentProfile = updatedUser.profiles.firstOrNull {
            it.id == profileId
        } ?: (storage.publicationGroupDao.getProfile())

        storage.publicationGroupDao.setUser(updatedUser)
        storage.publicationGroupDao.setProfile(currentProfile)
    }

    override fun setActionRequired(actionRequired: String?) {
        storage.publicationGroupDao.setTrackedDownloadsAction(actionRequired)
    }

    override fun setProfileUpdatedFlag(isUpdated: Boolean) {
        profileUpdated = isUpdated
    }

    override fun setReadingUpdated(isUpdated: Boolean) {
        readingUpdated = isUpdated
    }

    override fun setUserUpdatedFlag(isUpdated: Boolean) {
        userUpdated = isUpdated
    }

    /**
     * Maps the flag to the counter event type: true sends "counter_start" and false sends
     * "counter_stop". The reply data is turned into a State.
     */
    override fun trackReading(isReading: Boolean): Single<State> {
        val status = if (isReading) "counter_start" else "counter_stop"
        return api.bookmarks.postCounter(StatePayload(type = status))
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .map { it.toState() }
    }

    override fun verifyEmailToken(token: String): Single<String> {
        return api.hiddenTitles
            .confirmProfileEmailReset(token)
            .subscribeOn(Schedulers.io())
            .messageOf(gson)
    }

    /**
     * The purchase details are converted to the verification payload before the call, and the
     * reply is reduced to its message text.
     */
    override fun verifyPurchase(purchaseDetails: PurchaseDetails): Single<String> {
        return api.hiddenTitles.verifyPurchase(purchaseDetails.mapToVerifyPurchasePayload())
            .subscribeOn(Schedulers.io())
            .messageOf(gson)

    }

}
