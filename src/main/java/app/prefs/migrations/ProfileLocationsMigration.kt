package app.prefs.migrations

import android.content.SharedPreferences
import androidx.core.content.edit
import app.tracking.optionalOtherOrNull
import app.tracking.optionalPartOrNull
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import app.logging.Logger

/**
 * Updates v1 to v2 by adding an empty "locations" field to the user's profiles and to the selected profile in local storage.
 */
class ProfileLocationsMigration(private val gson: Gson) : Migration {

    override fun getFromVersion() = 1
    override fun getToVersion() = 2

    /**
     * The user and the selected profile are parsed and saved independently, so a failure in one
     * still lets the other be migrated.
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
            // A null result means nothing is written and the old value stays as it was.
            addEmptyLocationsToProfiles(oldUserJson)?.let {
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
            val oldSelectedProfileJson = preferences.getString("selected_profile", null)
                ?: return
            addEmptyLocationsToProfile(oldSelectedProfileJson)?.let {
                saveSelectedProfile(preferences, it)
            }
        } catch (jpe: JsonParseException) {
            Logger.error("Unable to update saved profile. Exception: $jpe")
        }
    }

    /**
     * Takes a String representing user JSON, deserializes to a [JsonObject]
     * and adds a locations array property to each of its profiles, setting the value as an empty [JsonArray].
     * @return [String] the serialized String representation of the updated user JSON,
     * or null if the user is not an object or has no profiles array
     */
    private fun addEmptyLocationsToProfiles(userJson: String): String? {
        val parser = JsonParser()
        val userObject = optionalOtherOrNull(parser.parse(userJson)) ?: return null
        val profiles = optionalPartOrNull(userObject["profiles"]) ?: return null
        // Each profile entry is expected to be a JSON object, because asJsonObject throws
        // IllegalStateException for anything else.
        profiles.forEachIndexed { index, jsonElement ->
            val profile = jsonElement.asJsonObject
            // add replaces any existing "locations" value, so existing locations end up as [].
            profile.add("locations", JsonArray())
            profiles[index] = profile
        }
        userObject.add("profiles", profiles)
        // Serialized with the injected gson, so its settings shape the saved string.
        return gson.toJson(userObject)
    }

    /**
     * The selected profile is stored as a single profile object, not inside a user.
     */
    private fun addEmptyLocationsToProfile(profileJson: String): String? {
        val parser = JsonParser()
        val profileObject = optionalOtherOrNull(parser.parse(profileJson)) ?: return null
        // Example: {"name":"A"} becomes {"name":"A","locations":[]}.
        profileObject.add("locations", JsonArray())
        return gson.toJson(profileObject)
    }

    private fun saveUser(preferences: SharedPreferences, userJson: String) {
        preferences.edit {
            putString("user", userJson)
        }
    }

    private fun saveSelectedProfile(preferences: SharedPreferences, selectedProfileJson: String) {
        preferences.edit {
            putString("selected_profile", selectedProfileJson)
        }
    }
}
