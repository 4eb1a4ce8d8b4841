/*
 * Builds and owns the app's local storage: six SharedPreferences files, the main Room database and
 * a separate analytics database, exposed through StoreProvider. Kotlin runs property initializers
 * and init blocks top to bottom, so the order matters. The preference files and databases are
 * created first, then the init block migrates the main preferences file, and only after that are
 * the wrapper stores built on those files. The stores are created once and handed out as the same
 * instances, while the two DAO properties ask their database again on each read.
 */
package app.core

import android.content.Context
import app.documents.dao.AnalyticsDao
import app.documents.dao.AuthRepository
import app.documents.dao.AuthStorage
import app.documents.dao.CountryCache
import app.documents.dao.DownloadedDocumentDao
import app.documents.dao.MagazineReleaseStore
import app.documents.dao.PageProgressStore
import app.documents.dao.PlayerSettingsStore
import app.documents.dao.SessionStore
import app.documents.dao.StoreProvider
import app.documents.dao.WifiSettings
import app.prefs.migrations.BadgeMigration
import app.prefs.migrations.LimitedEditionsMigration
import app.prefs.migrations.Migration
import app.prefs.migrations.PreferencesMigrator
import app.prefs.migrations.ProfileLocationsMigration
import app.prefs.migrations.RolesMigration
import com.fenrivex.AppAnalyticsDatabase
import com.fenrivex.AppDatabase
import androidx.room.Room
import com.google.gson.Gson
import security.KeyStoreHelper

class AppDataStore(context: Context, gson: Gson) : StoreProvider {

    companion object {
        /**
         * Target version handed to PreferencesMigrator together with the migration list built in
         * runMigrations.
         */
        private const val CURRENT_PREFERENCES_VERSION = 5
    }

    private val preferences = context.getSharedPreferences(
        "com.fenrivex.PreferencesStore",
        Context.MODE_PRIVATE
    )
    private val pdfPreferences = context.getSharedPreferences("com.fenrivex.pdf.PreferencesStore", Context.MODE_PRIVATE)
    private val pdfPlayerPreferences = context.getSharedPreferences(
        "com.fenrivex.pdf.player.PreferencesStore",
        Context.MODE_PRIVATE
    )
    private val countriesPreferences = context.getSharedPreferences(
        "com.fenrivex.countries.PreferencesStore",
        Context.MODE_PRIVATE
    )
    private val settingsPreferences = context.getSharedPreferences(
        "com.fenrivex.settings.PreferencesStore",
        Context.MODE_PRIVATE
    )
    private val newMagazinesPreferences = context.getSharedPreferences(
        "com.fenrivex.magazines.PreferencesStore",
        Context.MODE_PRIVATE
    )

    /**
     * Room applies the listed schema migrations when the database is first opened. Unlike the
     * analytics database, there is no destructive fallback here, so a version step with no
     * matching migration makes Room fail rather than wipe data.
     */
    private val appDatabase: AppDatabase = Room.databaseBuilder(
        context,
        AppDatabase::class.java,
        "fenrivex-db"
    ).addMigrations(
        migration3To4,
        migration4To5,
        migration5To6,
        migration6To7,
        migration7To8
    ).build()

    /**
     * Kept in its own database file, so analytics data is held apart from fenrivex-db.
     */
    private val analyticsDatabase = Room.databaseBuilder(
        context,
        AppAnalyticsDatabase::class.java,
        "fenrivex-analytics"
    ).fallbackToDestructiveMigration().build()

    // Preference migrations run before any store reads the preferences
    init {
        // This runs after preferences is assigned only because that property is declared above
        // this block; moving the block higher would hand the migrator an uninitialized field.
        runMigrations(gson)
    }

    /**
     * Declared after the init block, so AuthStorage only sees preferences once migration has
     * finished.
     */
    private val tagStore = AuthStorage(preferences)

    private val connectivityMonitor = KeyStoreHelper(context)

    /**
     * Built from tagStore and connectivityMonitor, so it must stay below both of those
     * declarations.
     */
    val contentRepository = AuthRepository(tagStore, connectivityMonitor)

    private fun runMigrations(gson: Gson) {
        val migrations = listOf<Migration>(
            ProfileLocationsMigration(gson),
            BadgeMigration(gson),
            RolesMigration(gson),
            LimitedEditionsMigration(gson)
        )

        PreferencesMigrator(
            preferences,
            migrations,
            CURRENT_PREFERENCES_VERSION
        ).migrate()
    }

    /**
     * SessionStore reads the same preferences file the migrator rewrote; its place below the init
     * block keeps that ordering.
     */
    private val userPrefsStore = SessionStore(preferences, gson)
    private val pdfStore = PageProgressStore(pdfPreferences)
    private val pdfPlayerStore = PlayerSettingsStore(pdfPlayerPreferences)
    private val countriesStore = CountryCache(countriesPreferences, gson)
    val settingsStore = WifiSettings(settingsPreferences)
    private val magazinesStore = MagazineReleaseStore(newMagazinesPreferences)

    override val pageProgressStore: PageProgressStore = pdfStore
    override val magazineReleaseStore: MagazineReleaseStore = magazinesStore

    /**
     * A getter, so each read asks Room's database for the DAO again instead of keeping it in a
     * field.
     */
    override val downloadedDocumentDao: DownloadedDocumentDao get() = appDatabase.appDao()

    override val playerSettingsStore: PlayerSettingsStore = pdfPlayerStore

    override val syncStore: CountryCache = countriesStore

    /**
     * Not part of StoreProvider; code that needs analytics must hold an AppDataStore directly.
     */
    val analyticsDao: AnalyticsDao get() = analyticsDatabase.analyticsDao()
    override val publicationGroupDao: SessionStore = userPrefsStore
}
