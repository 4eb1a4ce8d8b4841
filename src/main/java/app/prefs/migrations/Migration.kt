/*
 * One preferences upgrade step between two version numbers, run by PreferencesMigrator.
 */
package app.prefs.migrations

import android.content.SharedPreferences

interface Migration {
    fun getFromVersion(): Int
    fun getToVersion(): Int
    fun migrate(preferences: SharedPreferences): Unit
}
