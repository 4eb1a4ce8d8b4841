/*
 * Brings stored preferences up to requiredVersion by running the matching Migration steps in
 * version order, then records requiredVersion under the preferencesVersion key.
 */
package app.prefs.migrations

import android.content.SharedPreferences
import androidx.core.content.edit

class PreferencesMigrator(
    private val preferences: SharedPreferences,
    private val schemas: List<Migration>,
    private val requiredVersion: Int
) {

    companion object

    private fun getMigrationsBetween(
        migrations: List<Migration>,
        currentVersion: Int,
        targetVersion: Int
    ): List<Migration> {
        val result = mutableListOf<Migration>()
        // Collects one step per version, so current 2 and target 5 give 2 to 3, 3 to 4 and 4 to 5,
        // in that order; a current version at or above the target gives none.
        for (i in currentVersion until targetVersion) {
            val fromVersion = i
            val toVersion = i + 1
            result.addAll(migrations.filterByVersion(fromVersion, toVersion))
        }
        return result.toList()
    }

    fun migrate() {

        // Only attempt migrations if the preferences exists
        if (preferences.all.isNotEmpty()) {
            // A missing version key counts as version 1.
            val initialVersion = preferences.getInt("preferencesVersion", 1)
            val migrations = getMigrationsBetween(schemas, initialVersion, requiredVersion)
            migrations.forEach {
                it.migrate(preferences)
            }
        }
        // Always update version at end
        preferences.edit {
            // Empty preferences skip every step but still get the version written.
            putInt("preferencesVersion", requiredVersion)
        }
    }
}
