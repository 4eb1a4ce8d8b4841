package app.interactor

import X8.a_2
import app.strings.TranslationRepository
import z8.b_2

class SyncTranslationsInteractor(
    private val translationsRepository: TranslationRepository
) {
    fun syncTranslations(): b_2 {
        return this.translationsRepository
            .observeTranslations()
            .t(a_2.c())
            .e { translations ->
                if (this.translationsRepository.isOutdated(translations.hash)) {
                    // Written only when the stored hash is outdated, so an unchanged set is not
                    // saved again.
                    this.translationsRepository.saveTranslations(translations)
                }
            }
            .l()
            .q()
    }
}
