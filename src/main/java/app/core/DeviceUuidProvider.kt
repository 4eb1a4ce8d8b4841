/*
 * Keeps one random identifier per install in a private preferences file: getUuid reads it, and
 * generateUuid creates and stores one only when nothing is stored yet.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import app.device.UuidProvider
import java.util.UUID

class DeviceUuidProvider(private val context: Context) : UuidProvider {

    private val preferences: SharedPreferences =
            context.getSharedPreferences("preferences_uuid", Context.MODE_PRIVATE)

    override fun getUuid(): String {
        val uuid = preferences.getString("preferences_uuid", null)
        return uuid ?: generateUuid()
    }

    private fun generateUuid(): String {
        val uuid = UUID.randomUUID().toString()
        val editor = preferences.edit()
        editor.putString("preferences_uuid", uuid)
        // apply writes to disk in the background, but the in-memory value is updated at once, so
        // the next getUuid call finds it.
        editor.apply()

        return uuid
    }

    companion object
}
