/*
 * Declares the account operations as one interface of two kinds. Properties and the save, set and
 * clear methods with plain return types are synchronous and read or write values the
 * implementation holds. Methods returning Single, Completable or Flowable are RxJava streams, so
 * callers get their results, or their errors, only by subscribing. Several pairs share a value:
 * token with saveToken, getActionRequired with setActionRequired, isPushTokenSynced with
 * setPushTokenSynced.
 */
package account.remote

import app.dto.Labeled
import app.dto.UpdateUserPayload
import app.tracking.Optional
import com.fenrivex.model.common.data.Config
import com.fenrivex.model.common.data.EmailVerificationInfo
import com.fenrivex.model.common.data.InstallationReferralInfo
import com.fenrivex.model.common.data.Profile
import com.fenrivex.model.common.data.ProfileDownloads
import com.fenrivex.model.common.data.PurchaseDetails
import com.fenrivex.model.common.data.State
import com.fenrivex.model.common.data.User
import com.fenrivex.model.common.data.UserFeatures
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import settings.Language2

/**
 * The signed-in account: its user, profiles, features and config as stored on the device, and
 * the account calls to the backend.
 */
interface UserRepository {
    /**
     * accountLanguage, installationReferral and token are nullable, so callers must handle their
     * absence. config, currentProfile, defaultProfile, user and userFeatures are non-null, so an
     * implementation has to return a value for them on every read.
     */
    val accountLanguage: Language2?
    val config: Config
    val currentProfile: Profile
    val defaultProfile: Profile
    val installationReferral: InstallationReferralInfo?
    val isCurrentProfileListed: Boolean
    val isSubscriptionActive: Boolean
    val token: String?
    val user: User
    val userFeatures: UserFeatures

    fun changeEmail(currentEmail: String, newEmail: String, confirmEmail: String): Single<String>
    fun changePassword(currentPassword: String, newPassword: String, confirmPassword: String): Single<String>
    fun clearAllData(): Completable
    fun clearInstallationReferralInfo()
    fun clearUser()
    /**
     * createProfile, deleteProfile and updateProfileOnServer all yield a List<Profile>, the same
     * type that saveProfiles takes and observeProfiles emits.
     */
    fun createProfile(newProfile: Profile): Single<List<Profile>>
    fun deleteDocumentPage(documentId: String, page: Int): Completable
    fun deleteProfile(profileId: Long): Single<List<Profile>>
    fun downloadDocumentPage(documentId: String, page: Int): Completable
    fun fetchConfig(): Single<Pair<Optional<String>, Optional<Config>>>
    /**
     * The out projection lets an implementation return a Single of any subtype of Labeled over the
     * downloads list.
     */
    fun fetchDownloads(deviceToken: String): Single<out Labeled<List<ProfileDownloads>>>
    fun fetchProfile(profileId: Long): Single<Profile>
    fun fetchProfiles(): Single<List<Profile>>
    fun fetchUser(): Single<User>
    fun getActionRequired(): String?
    fun hasSelectedProfile(): Boolean
    fun isPushTokenSynced(): Boolean
    fun linkDocumentToDevice(documentId: String, deviceToken: String): Completable
    fun login(payload: UpdateUserPayload): Single<User>
    fun logout(): Single<String>
    /**
     * These two are Flowables and may emit many times. observeUser, despite its name, is a Single
     * and emits at most once.
     */
    fun observeCurrentProfile(): Flowable<Profile>
    fun observeProfiles(): Flowable<List<Profile>>
    fun observeUser(): Single<User>
    fun requestAccountDeletion(): Completable
    fun requestPasswordReset(token: String): Single<String>
    fun resendEmailVerification(): Single<String>
    fun resendProfileEmailVerification(profileId: Long): Single<String>
    fun saveAccountLanguage(accountLanguage: Language2)
    fun saveConfig(config: Config)
    fun saveInstallationReferral(info: InstallationReferralInfo)
    fun saveProfiles(profiles: List<Profile>)
    fun saveToken(token: String?)
    fun saveUser(user: User)
    fun saveUserFeatures(userFeatures: UserFeatures)
    fun selectProfile(profileId: Long)
    fun selectSubscriptionPlan(planId: String): Completable
    fun sendEmailVerification(info: EmailVerificationInfo): Completable
    fun setActionRequired(actionRequired: String?)
    fun setProfileUpdatedFlag(isUpdated: Boolean)
    fun setPushTokenSynced(isSynced: Boolean)
    fun setReadingUpdated(isUpdated: Boolean)
    fun setUserUpdatedFlag(isUpdated: Boolean)
    fun trackReading(isReading: Boolean): Single<State>
    /**
     * The three update paths differ by type: updateProfile completes without a value,
     * updateProfileOnServer yields a profile list, and updateStoredProfile is synchronous with no
     * result.
     */
    fun updateProfile(profile: Profile): Completable
    fun updateProfileOnServer(newProfile: Profile): Single<List<Profile>>
    fun updateStoredProfile(profile: Profile)
    fun verifyEmailToken(token: String): Single<String>
    fun verifyPurchase(purchaseDetails: PurchaseDetails): Single<String>
}
