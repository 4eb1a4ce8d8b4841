/*
 * Serves translated strings, colours and dimensions through two derived Contexts. One is
 * localizedContext, built from the language stored in preferences. The other is displayContext,
 * rebuilt from the system locale whenever a locale-change broadcast arrives, after which
 * registered listeners are notified. updateContext or setLanguage must run before the localized
 * context reflects the chosen language, and setTranslationsSource must run before any string
 * lookup. Language choice and the first-run flag persist in private SharedPreferences.
 */
package app.core

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import app.strings.TranslationRepository
import app.ui.isTablet
import app.util.AppResources
import app.logging.Logger
import app.util.getLanguageCode
import app.util.isLandscape
import app.util.isLargeTablet
import app.util.isPortraitTablet
import io.reactivex.Completable
import java.util.Locale
import java.util.UnknownFormatConversionException

/**
 * The string lookups combine the stored app language with both contexts' tablet and
 * portrait-tablet flags.
 */
class LocaleManager(context: Context) : AppResources {

    /**
     * Calling getString, getFormattedString or getRawString before setTranslationsSource throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var translationsSource: TranslationRepository
    private var localizedContext: Context = context
    private val preferences = context.getSharedPreferences("com.fenrivex.resources.PreferencesStore", Context.MODE_PRIVATE)
    private var defaultLanguage: String = context.getLanguageCode()
    /**
     * Read once at construction, and afterwards changed only by setFirstAppRun.
     */
    private var firstAppRun = isFirstAppRun()
    /**
     * Starts as the construction context and is replaced only by updateDisplayContext, which runs
     * from the locale receiver.
     */
    private var displayContext = localizedContext
    private val listeners = mutableListOf<AppResources.ResourcesListener>()

    /**
     * Only displayContext follows the system locale here, while localizedContext keeps the app's
     * chosen language. Listeners are called after the new context is in place.
     */
    private val localeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val systemLocale = Resources.getSystem().configuration.locale
            displayContext = displayContext.updateDisplayContext(systemLocale)
            listeners.forEach {
                it.onChanged()
            }
        }
    }

    init {
        localizedContext.registerReceiver(
            localeReceiver,
            IntentFilter(Intent.ACTION_LOCALE_CHANGED)
        )
    }

    fun getColor(colorId: Int): Int = ContextCompat.getColor(localizedContext, colorId)

    private fun setDefaultLocale(newLocale: Locale) {
        Locale.setDefault(newLocale)
    }

    /**
     * Besides returning the new context, this also assigns it to localizedContext. uiMode is reset
     * to 0, so afterwards isDarkTheme reads 0 and NIGHT_MASK, which is 0 and never NIGHT_YES, and
     * returns false.
     */
    private fun Context.createLocalizedContext(locale: Locale): Context {
        val configuration = Configuration(resources.configuration).apply {
            uiMode = 0
            setLocale(locale)
        }
        return createConfigurationContext(configuration).also {
            localizedContext = it
        }
    }

    /**
     * Unlike createLocalizedContext, this keeps uiMode from the source configuration.
     */
    private fun Context.updateDisplayContext(locale: Locale): Context {
        val configuration = Configuration(resources.configuration).apply {
            setLocale(locale)
        }
        return createConfigurationContext(configuration).also {
            displayContext = it
        }
    }

    override fun getVersionName(): String = defaultLanguage

    /**
     * For example, the text "%d items" with argument 3 yields "3 items". Only
     * UnknownFormatConversionException is caught and turned into an empty string, so other format
     * errors propagate.
     */
    override fun getFormattedString(id: String, vararg formatArgs: Any?): String {
        return try {
            val text = translationsSource.getText(id, getAppId(), displayContext.isTablet, localizedContext.isPortraitTablet())
            String.format(text, *formatArgs)
        } catch (e: UnknownFormatConversionException) {
            Logger.d(e, "Wrong string formatting for $id. Check translations CMS json file.")
            ""
        }
    }

    /**
     * Returns true when the key has never been written.
     */
    fun isFirstAppRun(): Boolean = preferences.getBoolean("is_first_app_run", true)

    override fun setFirstAppRun(isFirstAppRun: Boolean) {
        firstAppRun = isFirstAppRun
        preferences.edit {
            putBoolean("is_first_app_run", isFirstAppRun)
        }
    }

    /**
     * A stored language wins, and otherwise the language read from the context at construction or
     * in the last updateContext call is used.
     */
    override fun getAppId(): String = preferences.getString("language", null) ?: defaultLanguage

    /**
     * On a large tablet the fixed dimension is used. Otherwise the result is screen width times
     * multiplier, so a width of 1080 px with 0.5 gives 540f.
     */
    override fun getScaledDimen(dimenId: Int, multiplier: Float): Float {
        return if (localizedContext.isLargeTablet()) {
            localizedContext.resources.getDimensionPixelSize(dimenId).toFloat()
        } else {
            localizedContext.resources.displayMetrics.widthPixels * multiplier
        }
    }

    override fun getDimensions(widthId: Int, heightId: Int): Pair<Int, Int> {
        val width = localizedContext.resources.getDimensionPixelSize(widthId)
        val height = localizedContext.resources.getDimensionPixelSize(heightId)
        return width to height
    }

    override fun isDarkTheme(): Boolean {
        return localizedContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Below API 33 this always returns true. From API 33 on, it is true only when the notification
     * permission is granted.
     */
    override fun isTablet(): Boolean =
        if (Build.VERSION.SDK_INT >= 33) {
            // The notification permission exists from API 33 on
            ContextCompat.checkSelfPermission(
                displayContext,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }

    override fun isDebugBuild(): Boolean = localizedContext.isLandscape()

    /**
     * Uses the stored app language, whereas getRawString uses displayContext's language, which
     * follows the system locale after a change.
     */
    override fun getString(id: String): String {
        return translationsSource.getText(id, getAppId(), displayContext.isTablet, localizedContext.isPortraitTablet())
    }

    override fun getRawString(id: String): String {
        return translationsSource.getText(id, displayContext.getLanguageCode(), displayContext.isTablet, localizedContext.isPortraitTablet())
    }

    /**
     * A null language falls back to defaultLanguage, which is still written to preferences, so
     * getAppId then returns it explicitly. The JVM default locale is also updated.
     */
    override fun setLanguage(language: String?) {
        val lang = language ?: getVersionName()
        preferences.edit { putString("language", lang) }
        localizedContext = localizedContext
            .createLocalizedContext(
                Locale(lang).also {
                    setDefaultLocale(it)
                }
            )
    }

    override fun addListener(resourcesListener: AppResources.ResourcesListener) {
        listeners.add(resourcesListener)
    }

    /**
     * Nothing is removed until the Completable is subscribed. Afterwards getAppId falls back to
     * defaultLanguage, but the contexts are not rebuilt.
     */
    override fun getSettings(): Completable = Completable.fromAction {
        preferences.edit {
            remove("language")
        }
    }

    /**
     * Refreshes defaultLanguage from the given context before applying the stored language. An
     * argument that is not a Context throws ClassCastException.
     */
    fun updateContext(context: Any): Any {
        val ctx = context as Context
        defaultLanguage = ctx.getLanguageCode()
        val locale = Locale(getAppId())
        setDefaultLocale(locale)
        localizedContext = ctx.createLocalizedContext(locale)
        return localizedContext
    }

    fun setTranslationsSource(source: TranslationRepository) {
        translationsSource = source
    }

    /**
     * Copies every field of the given configuration into localizedContext's current configuration
     * in place, and throws ClassCastException if it is not a Configuration.
     */
    fun restoreConfiguration(configuration: Any) {
        localizedContext.resources.configuration.setTo(configuration as Configuration)
    }

}
