/*
 * Fetches translations on the io scheduler and stores them only when hasChanged reports their hash
 * as new.
 */
package app.interactor

import io.reactivex.schedulers.Schedulers
import app.strings.TranslationRepository
import io.reactivex.Completable

class SyncTranslationsInteractor(
    private val translationsRepository: TranslationRepository
) {
    /**
     * onErrorComplete swallows fetch and update errors alike, so callers see completion even when
     * nothing was stored.
     */
    fun syncTranslations(): Completable {
        return this.translationsRepository
            .observeTranslations()
            .subscribeOn(Schedulers.io())
            .doOnSuccess { translations ->
                if (this.translationsRepository.hasChanged(translations.hash)) {
                    this.translationsRepository.updateTranslations(translations)
                }
            }
            .ignoreElement()
            .onErrorComplete()
    }
}
