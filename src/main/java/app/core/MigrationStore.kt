/*
 * Persists a migration version in private preferences. The first call to migrate seeds the version
 * from whether cached or private pdf directories still hold files, and leaves an existing version
 * untouched.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.documents.dao.VersionStore
import java.io.File

class MigrationStore(
    private val context: Context
) : VersionStore {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("com.fenrivex.MigrationPreferencesStore", Context.MODE_PRIVATE)

    /**
     * list() returns null for a missing directory, which counts as empty here.
     */
    private fun arePdfDirsEmpty(): Boolean {
        val publicDir = File(context.cacheDir, "pdf").list()
        val privateDir = File(context.filesDir, "pdf").list()
        return (publicDir?.isEmpty() ?: true) && (privateDir?.isEmpty() ?: true)
    }

    /**
     * For example, an unset version with a file in filesDir/pdf becomes 1, and one with both
     * directories empty becomes 3.
     */
    private fun migrateIfNeeded() {
        if (version == -1) {
            // Version 1 while old pdf files are present, else 3
            version = if (arePdfDirsEmpty()) 3 else 1
        }
    }

    /**
     * Reads -1 until a version has been written.
     */
    override var version: Int
        get() = preferences.getInt("migration_version", -1)
        set(value) {
            preferences.edit {
                putInt("migration_version", value)
            }
        }

    /**
     * Returns this store, so calls can be chained after it.
     */
    fun migrate() = also { migrateIfNeeded() }


    companion object
}
