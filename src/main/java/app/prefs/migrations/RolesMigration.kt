package app.prefs.migrations

import android.content.SharedPreferences
import androidx.core.content.edit
import app.tracking.optionalOtherOrNull
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import app.logging.Logger

/**
 * Updates v3 to v4 by adding a "roles" field and a null "payment_process" field to the user object in local storage.
 */
class RolesMigration(private val gson: Gson) : Migration {

    override fun getFromVersion() = 3
    override fun getToVersion() = 4

    /**
     * Only the stored user changes here; "selected_profile" is left as it is.
     */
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
            val oldUserJson = preferences.getString("user", null) ?: return
            addRolesAndPaymentProcess(oldUserJson)?.let {
                saveUser(preferences, it)
            }
        } catch (jpe: JsonParseException) {
            Logger.error("Unable to update saved user. Exception: $jpe")
        }
    }

    /**
     * Takes a String representing user JSON, deserializes to a [JsonObject]
     * and adds a roles array property to the user, setting the value as an empty [JsonArray],
     * and the payment_process property to null
     * @return [String] the serialized String representation of the updated user JSON
     */
    private fun addRolesAndPaymentProcess(userJson: String): String? {
        val parser = JsonParser()
        // When optionalOtherOrNull gives null, nothing is saved.
        val userObject = optionalOtherOrNull(parser.parse(userJson)) ?: return null
        // add overwrites any existing value, so any roles already present become [].
        userObject.add("roles", JsonArray())
        // Whether "payment_process": null is written out depends on the injected gson's null
        // handling.
        userObject.add("payment_process", JsonNull.INSTANCE)
        return gson.toJson(userObject)
    }

    private fun saveUser(preferences: SharedPreferences, userJson: String) {
        preferences.edit {
            putString("user", userJson)
        }
    }
}
