package app.locale

import android.os.LocaleList
import java.util.Locale

/**
 * Provides access to the system's locales.
 *
 * The snapshot is cached and rebuilt whenever `LocaleList.getDefault()` returns
 * a different instance than the one it was built from.
 */
class PlatformLocaleProvider: LocaleProvider {

    /**
     * Guards lastLocaleList and cachedLocales so the pair is always read and replaced together.
     */
    private val lock: Any
    private var lastLocaleList: LocaleList? = null
    private var cachedLocales: LocaleSnapshot? = null

    init {
        lock = Any()
    }

    /**
     * Retrieves the current locales.
     *
     * @return A LocaleSnapshot containing the current locales.
     */
    override fun getLocales(): LocaleSnapshot {
        // Read outside the lock; only the cache check and rebuild need to be atomic.
        val currentLocaleList = LocaleList.getDefault()
        val result: LocaleSnapshot

        synchronized(lock) {
            val cached = cachedLocales
            // Compared by identity, not equality: an equal but newly created list still forces a
            // rebuild, which only costs a copy.
            if (cached != null && currentLocaleList === lastLocaleList) {
                result = cached
            } else {
                // Copies in list order, so the snapshot keeps the user's preference order.
                val size = currentLocaleList.size()
                val items = ArrayList<LocaleItem>(size)
                for (i in 0 until size) {
                    items.add(LocaleItem(JavaLocale(currentLocaleList[i])))
                }
                result = LocaleSnapshot(items).also {
                    // Both fields are set in the same locked block, so a reader never pairs a new
                    // list with an old snapshot.
                    lastLocaleList = currentLocaleList
                    cachedLocales = it
                }
            }
        }
        return result
    }

    override fun forLanguageTag(languageTag: String): PlatformLocale {
        return JavaLocale(Locale.forLanguageTag(languageTag))
    }
}
