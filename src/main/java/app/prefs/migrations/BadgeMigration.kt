package app.prefs.migrations

import android.content.SharedPreferences
import androidx.core.content.edit
import app.tracking.optionalOtherOrNull
import app.tracking.optionalPartOrNull
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import app.logging.Logger

/**
 * Updates v2 to v3 by adding a "badge" field to the user's profiles and to the selected profile in local storage.
 */
class BadgeMigration(private val gson: Gson) : Migration {

    override fun getFromVersion() = 2
    override fun getToVersion() = 3

    /**
     * The user and the selected profile are handled separately, so a parse failure in one does not
     * block the other.
     */
    override fun migrate(preferences: SharedPreferences) {
        migrateUserIfPresent(preferences)
        migrateSelectedProfileIfPresent(preferences)
    }

    private fun migrateUserIfPresent(preferences: SharedPreferences) {
        if (preferences.contains("user")) {
            migrateUser(preferences)
        }
    }

    private fun migrateUser(preferences: SharedPreferences) {
        try {
            val oldUserJson = preferences.getString("user", null) ?: return
            addBadgeToProfiles(oldUserJson)?.let {
                saveUser(preferences, it)
            }
        } catch (jpe: JsonParseException) {
            Logger.error("Unable to update saved user. Exception: $jpe")
        }
    }

    private fun migrateSelectedProfileIfPresent(preferences: SharedPreferences) {
        if (preferences.contains("selected_profile")) {
            migrateSelectedProfile(preferences)
        }
    }

    private fun migrateSelectedProfile(preferences: SharedPreferences) {
        try {
            val oldSelectedProfile = preferences.getString("selected_profile", null)
                ?: return
            addBadgeToProfile(oldSelectedProfile)?.let {
                saveSelectedProfile(preferences, it)
            }
        } catch (jpe: JsonParseException) {
            Logger.error("Unable to update saved profile. Exception: $jpe")
        }
    }

    /**
     * Takes a String representing user JSON, deserializes to a [JsonObject]
     * and adds a badge property to each of its profiles. The badge is set if either gender or
     * birth year are missing, and set to JSON null if both are present.
     * @return [String] the serialized String representation of the updated user JSON,
     * or null if the user is not an object or has no profiles array
     */
    private fun addBadgeToProfiles(userJson: String): String? {
        val parser = JsonParser()
        val oldUserObject = optionalOtherOrNull(parser.parse(userJson)) ?: return null

        val profiles = optionalPartOrNull(oldUserObject["profiles"]) ?: return null

        // Each profile entry must be a JSON object, because asJsonObject throws
        // IllegalStateException otherwise.
        profiles.forEachIndexed { index, jsonElement ->
            val profile = jsonElement.asJsonObject
            // The badge decision reads gender and birth_year before "badge" is added, and add
            // replaces any existing badge.
            addBadge(profile, isBadgeRequired(profile))
            profiles[index] = profile
        }

        oldUserObject.add("profiles", profiles)

        return gson.toJson(oldUserObject)
    }

    private fun addBadgeToProfile(profileJson: String): String? {
        val parser = JsonParser()
        val profileObject = optionalOtherOrNull(parser.parse(profileJson)) ?: return null
        addBadge(profileObject, isBadgeRequired(profileObject))
        return gson.toJson(profileObject)
    }

    private fun addBadge(profile: JsonObject, isBadgeRequired: Boolean) {
        // A new badge object is built on every call, so profiles never share one JsonObject
        // instance.
        val badge = JsonObject().apply {
            addProperty("type", "exclamation")
        }
        // The key is set to JsonNull rather than omitted. Whether "badge": null appears in the
        // output depends on how the injected gson handles nulls.
        profile.add("badge", if (isBadgeRequired) badge else JsonNull.INSTANCE)
    }

    /**
     * Example: {"gender":"f"} has no birth_year, so it gets {"type":"exclamation"}. When both
     * fields hold non-null values, badge is null.
     */
    private fun isBadgeRequired(profile: JsonObject) =
        profile["gender"].isNullOrJsonNull() ||
            profile["birth_year"].isNullOrJsonNull()

    /**
     * A missing key and an explicit JSON null both count as absent.
     */
    private fun JsonElement?.isNullOrJsonNull() = this?.isJsonNull ?: true

    private fun saveUser(preferences: SharedPreferences, userJson: String) {
        preferences.edit {
            putString("user", userJson)
        }
    }

    private fun saveSelectedProfile(preferences: SharedPreferences, profileJson: String) {
        preferences.edit {
            putString("selected_profile", profileJson)
        }
    }
}
