/*
 * Keeps the signed-in session in memory and mirrors it to SharedPreferences. Every field is read
 * once, while the object is built, through its load function; after that the getters return the
 * in-memory copy and never reread preferences. Each setter or clear method first updates the field
 * and then writes or removes the matching keys, with objects stored as Gson JSON. Reads tolerate a
 * missing key or unparseable JSON by falling back to a default or to a stub built from a
 * separately stored id.
 */
package app.documents.dao

import android.content.SharedPreferences

import androidx.core.content.edit

import com.google.gson.JsonParseException
import com.fenrivex.model.common.data.Config
import com.fenrivex.model.common.data.InstallationReferralInfo
import com.fenrivex.model.common.data.Profile
import com.fenrivex.model.common.data.User
import com.fenrivex.model.common.data.UserFeatures
import com.fenrivex.model.common.data.emptyConfig
import com.fenrivex.model.common.data.emptyProfile
import com.fenrivex.model.common.data.emptyUser
import com.fenrivex.model.common.data.fullUserFeatures
import com.fenrivex.model.common.data.profile
import com.fenrivex.model.common.data.user

import com.google.gson.Gson

import app.logging.Logger

class SessionStore(private val preferences: SharedPreferences, private val gson: Gson) {

    /**
     * Initializers run top to bottom after the constructor properties are set, so the load
     * functions can already use preferences and gson. A missing key reads as null, Gson returns
     * null for it, and the elvis substitutes the empty value; a parse error instead yields
     * user(id), e.g. unreadable JSON with user_id 42 gives user(42), and with no id stored
     * user(-1).
     */
    private var user: User = loadUser() ?: emptyUser()
    private var profile: Profile = loadProfile() ?: emptyProfile()
    private var pushToken: String? = loadPushToken()
    private var isPushTokenUpdated = loadPushTokenUpdated()
    private var config: Config = loadConfig() ?: emptyConfig()

    /**
     * There is no default here: with the key missing or its JSON unreadable the field stays null
     * until setInstallationReferralInfo is called.
     */
    private var installationReferralInfo: InstallationReferralInfo? = loadInstallationReferralInfo()
    /**
     * Both a missing key and a parse error end in fullUserFeatures, the first through the elvis
     * and the second from loadUserFeatures itself.
     */
    private var userFeatures: UserFeatures = loadUserFeatures() ?: fullUserFeatures()

    private var accountLanguage: String? = loadAccountLanguage()

    private var trackedDownloadsAction: String? = loadTrackedDownloadsAction()

    /**
     * The id is stored next to the JSON so that loadProfile can rebuild a stub profile from it if
     * the JSON later fails to parse.
     */
    fun setProfile(profile: Profile) {
        this.profile = profile
        preferences.edit {
            putLong(PREFS_SELECTED_PROFILE_ID, profile.id)
            putString(PREFS_SELECTED_PROFILE, gson.toJson(profile))
        }
    }

    /**
     * A null action is passed straight to putString, which removes the key, so a later load also
     * reads null.
     */
    fun setTrackedDownloadsAction(action: String?) {
        this.trackedDownloadsAction = action
        preferences.edit {
            putString(TRACKED_DOWNLOADS_ACTION_REQUIRED, this@SessionStore.trackedDownloadsAction)
        }
    }

    /**
     * Same pairing as setProfile: user_id backs the fallback that loadUser uses when the JSON
     * cannot be parsed.
     */
    fun setUser(user: User) {
        this.user = user
        preferences.edit {
            putLong(PREFS_USER_ID, user.id)
            putString(PREFS_USER, gson.toJson(user))
        }
    }

    /**
     * Stored as JSON with no separate id, so a failed parse cannot recover anything and falls back
     * to fullUserFeatures.
     */
    fun setUserFeatures(userFeatures: UserFeatures) {
        this.userFeatures = userFeatures
        preferences.edit {
            putString(USER_FEATURES, gson.toJson(userFeatures))
        }
    }

    fun clearInstallationReferralInfo() {
        this.installationReferralInfo = null
        preferences.edit {
            remove(INSTALLATION_REFERRAL_INFO)
        }
    }

    fun clearProfile() {
        this.profile = emptyProfile()
        preferences.edit {
            remove(PREFS_SELECTED_PROFILE_ID)
            remove(PREFS_SELECTED_PROFILE)
        }
    }

    /**
     * Resets every cached field except userFeatures, and removes the matching keys plus the
     * subscription and email-verification entries, which no field in this class reads;
     * user_features stays both in preferences and in memory.
     */
    fun clearSession() {
        this.user = emptyUser()
        this.profile = emptyProfile()
        this.pushToken = null
        this.isPushTokenUpdated = false
        this.trackedDownloadsAction = null
        this.config = emptyConfig()
        this.installationReferralInfo = null
        this.accountLanguage = null

        preferences.edit {
            remove(PREFS_USER_ID)
            remove(PREFS_USER)
            remove(PREFS_SELECTED_PROFILE_ID)
            remove(PREFS_SELECTED_PROFILE)
            remove(PREFS_PUSH_TOKEN)
            remove(IS_PUSH_TOKEN_UPDATED)
            remove(PREFS_SUBSCRIPTION)
            remove(TRACKED_DOWNLOADS_ACTION_REQUIRED)
            remove(CONFIG)
            remove(INSTALLATION_REFERRAL_INFO)
            remove(EMAIL_VERIFICATION_INFO)
            remove(PREFS_ACCOUNT_LANGUAGE)
        }
    }

    fun getAccountLanguage() = accountLanguage

    fun getConfig() = config

    fun getInstallationReferralInfo() = installationReferralInfo

    fun getPushToken() = pushToken

    fun getProfile() = profile

    fun getTrackedDownloadsAction() = trackedDownloadsAction

    fun getUser() = user

    fun getUserFeatures() = userFeatures

    fun isPushTokenUpdated() = isPushTokenUpdated

    fun setAccountLanguage(accountLanguage: String) {
        this.accountLanguage = accountLanguage
        preferences.edit {
            putString(PREFS_ACCOUNT_LANGUAGE, accountLanguage)
        }
    }

    fun setConfig(config: Config) {
        this.config = config
        preferences.edit {
            putString(CONFIG, gson.toJson(config))
        }
    }

    fun setInstallationReferralInfo(installationReferralInfo: InstallationReferralInfo) {
        this.installationReferralInfo = installationReferralInfo
        preferences.edit {
            putString(INSTALLATION_REFERRAL_INFO, gson.toJson(installationReferralInfo))
        }
    }

    /**
     * A null token removes the key. commit() inside the block writes synchronously, and the edit
     * helper then applies the same editor as well.
     */
    fun setPushToken(token: String?) {
        this.pushToken = token
        preferences.edit {
            putString(PREFS_PUSH_TOKEN, token).commit()
        }
    }

    fun setPushTokenUpdated(isUpdated: Boolean) {
        this.isPushTokenUpdated = isUpdated
        preferences.edit {
            putBoolean(IS_PUSH_TOKEN_UPDATED, isUpdated)
        }
    }

    private fun loadAccountLanguage() = preferences.getString(PREFS_ACCOUNT_LANGUAGE, null)

    /**
     * An absent key reads as null and goes to fromJson as null; only a JsonParseException is caught, and
     * it yields null.
     */
    private fun loadInstallationReferralInfo(): InstallationReferralInfo? {
        return try {
            gson.fromJson(
                preferences.getString(INSTALLATION_REFERRAL_INFO, null),
                InstallationReferralInfo::class.java
            )
        } catch (e: JsonParseException) {
            Logger.warn("Unable to fetch installation referral info. Probably because of data " +
                    "scheme changes. All mandatory fields are restored, for everything else data " +
                    "update is required.")
            null
        }
    }

    /**
     * A missing key reads as false, so with nothing saved the token counts as not yet updated.
     */
    private fun loadPushTokenUpdated() = preferences.getBoolean(IS_PUSH_TOKEN_UPDATED, false)

    /**
     * Unlike the other loaders, a parse error returns emptyConfig directly, so both a missing key
     * and bad JSON leave config as emptyConfig.
     */
    private fun loadConfig(): Config? {
        return try {
            gson.fromJson(
                preferences.getString(CONFIG, null),
                Config::class.java
            )
        } catch (e: JsonParseException) {
            Logger.warn("Unable to fetch config. Probably because of data " +
                    "scheme changes. All mandatory fields are restored, for everything else data " +
                    "update is required.")
            emptyConfig()
        }
    }

    /**
     * A parse error falls back to a profile built from the stored id, or from -1 when no id was
     * saved.
     */
    private fun loadProfile(): Profile? {
        return try {
            gson.fromJson(
                preferences.getString(PREFS_SELECTED_PROFILE, null),
                Profile::class.java
            )
        } catch (e: JsonParseException) {
            Logger.warn("Unable to fetch saved profile. Probably because of data " +
                    "scheme changes. All mandatory fields are restored, for everything else data " +
                    "update is required.")
            profile(preferences.getLong(PREFS_SELECTED_PROFILE_ID, -1))
        }
    }

    private fun loadPushToken() = preferences.getString(PREFS_PUSH_TOKEN, null)

    private fun loadUser(): User? {
        return try {
            gson.fromJson(
                preferences.getString(PREFS_USER, null),
                User::class.java
            )
        } catch (e: JsonParseException) {
            Logger.warn("Unable to fetch saved user. Probably because of data " +
                    "scheme changes.  All mandatory fields are restored, for everything else data " +
                    "update is required.")
            user(preferences.getLong(PREFS_USER_ID, -1))
        }
    }

    private fun loadUserFeatures(): UserFeatures? {
        return try {
            gson.fromJson(
                preferences.getString(USER_FEATURES, null),
                UserFeatures::class.java
            )
        } catch (e: JsonParseException) {
            Logger.warn("Unable to fetch saved user features. Probably because of data " +
                    "scheme changes. All mandatory fields are restored, for everything else data " +
                    "update is required.")
            fullUserFeatures()
        }
    }

    private fun loadTrackedDownloadsAction() = preferences.getString(TRACKED_DOWNLOADS_ACTION_REQUIRED, null)

    /**
     * These keys name data already on disk; renaming one makes existing values unreadable and
     * leaves the old entry behind, since clearSession removes only these names.
     */
    companion object {
        private const val PREFS_SELECTED_PROFILE_ID = "selected_profile_id"
        private const val PREFS_SELECTED_PROFILE = "selected_profile"
        private const val PREFS_USER_ID = "user_id"
        private const val PREFS_USER = "user"
        private const val PREFS_PUSH_TOKEN = "push_token"
        private const val CONFIG = "config"
        private const val PREFS_SUBSCRIPTION = "subscription"
        private const val TRACKED_DOWNLOADS_ACTION_REQUIRED = "tracked_downloads_action_required"
        private const val IS_PUSH_TOKEN_UPDATED = "is_push_token_updated"
        private const val INSTALLATION_REFERRAL_INFO = "installation_referral_info"
        private const val USER_FEATURES = "user_features"
        private const val PREFS_ACCOUNT_LANGUAGE = "account_language"
        private const val EMAIL_VERIFICATION_INFO = "email_verification_info"
    }
}
