/*
 * Upgrades stored preferences from version 4 to 5 by rewriting the JSON under the user key.
 * migrate reads that string, parses it, resets limited_editions, serializes it with the injected
 * Gson and writes it back. Malformed JSON is logged and the stored user stays as it was.
 */
package app.prefs.migrations

import android.content.SharedPreferences
import androidx.core.content.edit
import app.tracking.optionalOtherOrNull
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import app.logging.Logger

/**
 * Updates v4 to v5 by replacing the "limited_editions" field of the user object in local storage
 * with an empty array.
 */
class LimitedEditionsMigration(private val gson: Gson) : Migration {

    override fun getFromVersion() = 4
    override fun getToVersion() = 5

    override fun migrate(preferences: SharedPreferences) {
        migrateUserIfPresent(preferences)
    }

    private fun migrateUserIfPresent(preferences: SharedPreferences) {
        if (preferences.contains("user")) {
            migrateUser(preferences)
        }
    }

    private fun migrateUser(preferences: SharedPreferences) {
        try {
            // A stored null ends the step without any write.
            val oldUserJson = preferences.getString("user", null) ?: return
            removeLimitedEditions(oldUserJson)?.let {
                saveUser(preferences, it)
            }
            preferences.getString("user", null)
            
        } catch (jpe: JsonParseException) {
            Logger.error("Unable to update saved user. Exception: $jpe")
        }
    }

    private fun removeLimitedEditions(userJson: String): String? {
        val parser = JsonParser()
        // When this yields null, the method returns null and nothing is saved.
        val userObject = optionalOtherOrNull(parser.parse(userJson)) ?: return null
        // Whatever value was there before, of any type, ends up as an empty array.
        userObject.remove("limited_editions")
        userObject.add("limited_editions", JsonArray())
        return gson.toJson(userObject)
    }

    private fun saveUser(preferences: SharedPreferences, user: String?) {
        preferences.edit {
            putString("user", user)
        }
    }
}
