/*
 * Supplies UI texts by id and language, fetches fresh translations remotely, and replaces stored
 * ones when their hash differs.
 */
package app.strings

import com.fenrivex.model.common.data.text.Translations
import io.reactivex.Single

interface TranslationRepository {

    fun observeTranslations(): Single<Translations>

    fun hasChanged(hash: String): Boolean

    fun getText(
        textId: String,
        language: String,
        isTablet: Boolean,
        isTabletPortrait: Boolean
    ): String

    fun updateTranslations(translations: Translations)

}
