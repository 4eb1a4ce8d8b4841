/*
 * Serves localized UI strings from two sources: translations cached on disk, which are loaded
 * lazily and replaced by updateTranslations, and translations bundled with the app, used as a
 * fallback. Both sources are kept only for entries whose platform is Android or Common. getText
 * tries the cache first and falls back when the id is missing from either cached language or when
 * the cached text is empty. currentHash records the hash of the cache last loaded or written, and
 * hasChanged compares against it.
 */
package app.strings

import app.download.PdfFileStorage
import app.documents.dao.StoreProvider
import app.dto.ApiProvider
import com.fenrivex.model.common.data.text.Translation
import com.fenrivex.model.common.data.text.Translations
import com.fenrivex.model.common.data.text.emptyTranslations
import com.google.gson.Gson
import app.logging.Logger
import unnamed.dataOf
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import settings.Language2
import java.io.File

open class CachedTranslationRepository(
    private val api: ApiProvider,
    private val gson: Gson,
    private val storage: StoreProvider,
    private val fileManager: PdfFileStorage
) : TranslationRepository {

    private lateinit var englishTranslations: Map<String, Translation>
    private lateinit var germanTranslations: Map<String, Translation>
    private lateinit var englishTranslationsFallback: Map<String, Translation>
    private lateinit var germanTranslationsFallback: Map<String, Translation>
    /**
     * Keeps its initial value until the cache is read or updateTranslations runs.
     */
    private var currentHash = ""

    private fun filterEnglish(translations: Translations): Map<String, Translation> =
        translations.en.strings.filter { it.value.platform == "Android" || it.value.platform == "Common" }

    private fun filterGerman(translations: Translations): Map<String, Translation> =
        translations.de.strings.filter { it.value.platform == "Android" || it.value.platform == "Common" }

    private fun getFallbackText(
        textId: String,
        language: String,
        isTablet: Boolean,
        isTabletPortrait: Boolean
    ): String {
        ensureFallbacksLoaded()
        return if (hasFallbackTranslation(textId)) {
            // The German code selects German; every other language code gets English.
            when (language) {
                Language2.GERMAN.code -> germanTranslationsFallback.getValue(textId).text(
                    isTablet,
                    isTabletPortrait
                )

                else -> englishTranslationsFallback.getValue(textId).text(isTablet, isTabletPortrait)
            }
        } else {
            ""
        }
    }

    // Fallback texts come from the translations bundled with the app.
    private fun ensureFallbacksLoaded() {
        // Only initialization is checked, so an empty bundled parse stays empty and is not read
        // again.
        if (!::englishTranslationsFallback.isInitialized || !::germanTranslationsFallback.isInitialized) {
            val translations = readBundledTranslations()
            englishTranslationsFallback = filterEnglish(translations)
            germanTranslationsFallback = filterGerman(translations)
        }
    }

    private fun ensureTranslationsLoaded() {
        // An empty map also triggers a reload, so a missing or unparsable cache file is read again
        // on every getText call.
        if (!::englishTranslations.isInitialized || englishTranslations.isEmpty() || !::germanTranslations.isInitialized || germanTranslations.isEmpty()) {
            val translations = readCachedTranslations()
            englishTranslations = filterEnglish(translations)
            germanTranslations = filterGerman(translations)
            currentHash = translations.hash
        }
    }

    private fun hasTranslation(textId: String) =
        englishTranslations.containsKey(textId) && germanTranslations.containsKey(textId)

    private fun hasFallbackTranslation(textId: String) =
        englishTranslationsFallback.containsKey(textId) && germanTranslationsFallback.containsKey(
            textId
        )

    private fun parseTranslations(json: String): Translations =
        try {
            gson.fromJson(json, Translations::class.java)
        } catch (ex: Exception) {
            Logger.error("Translations JSON file parsing failed with exception: ${ex.localizedMessage}")
            emptyTranslations()
        }

    private fun readBundledTranslations(): Translations =
        parseTranslations(fileManager.openTranslationStream().bufferedReader().use { it.readText() })

    private fun readCachedTranslations(): Translations {
        val file = fileManager.translationFile
        // A missing cache file yields empty translations, which sends getText to the fallback.
        val json = if (file.exists()) file.readBytes().decodeToString() else null
        return json?.let { parseTranslations(it) } ?: emptyTranslations()
    }

    private fun writeCache(translations: Translations, file: File) =
        file.writeBytes(gson.toJson(translations).toByteArray())

    override fun observeTranslations(): Single<Translations> =
        api.users.getTranslations()
            .subscribeOn(Schedulers.io())
            .dataOf(gson)

    override fun hasChanged(hash: String): Boolean = hash != currentHash

    override fun getText(
        textId: String,
        language: String,
        isTablet: Boolean,
        isTabletPortrait: Boolean
    ): String {
        ensureTranslationsLoaded()

        // Example: an id present in both cached maps with German requested returns the cached
        // German text; if that text is empty, the bundled German text is used, or an empty string
        // if bundled German lacks the id.
        val text = when {
            hasTranslation(textId) -> when (language) {
                Language2.GERMAN.code -> germanTranslations.getValue(textId).text(
                    isTablet,
                    isTabletPortrait
                )

                else -> englishTranslations.getValue(textId).text(isTablet, isTabletPortrait)
            }

            else -> getFallbackText(textId, language, isTablet, isTabletPortrait)
        }

        return if (text.isEmpty()) {
            getFallbackText(textId, language, isTablet, isTabletPortrait)
        } else {
            text
        }
    }

    override fun updateTranslations(translations: Translations) {
        val file = fileManager.translationFile
        // The file is written first, so if writing throws, the in-memory maps and hash stay as
        // they were.
        writeCache(translations, file)
        englishTranslations = filterEnglish(translations)
        germanTranslations = filterGerman(translations)
        currentHash = translations.hash
    }

}
