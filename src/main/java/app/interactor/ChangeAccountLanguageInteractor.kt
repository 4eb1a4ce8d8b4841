/*
 * Switches the account language after running a fixed sequence of repository and search-view
 * Completables. changeAccountLanguage chains them with andThen, so each starts only after the
 * previous one completes. The language step runs last on the main thread, and an error in any step
 * skips the remaining ones. applyAccountLanguage always saves the new language and records whether
 * reading content changed; only in that case does it update resources and notify the listener.
 */
package app.interactor

import io.reactivex.android.schedulers.AndroidSchedulers
import account.remote.UserRepository
import com.fenrivex.model.common.data.isCandylandTrial
import com.fenrivex.model.common.data.isEmpty
import app.library2.LibraryDataSource
import app.magazine.repository.DocumentListsRepository
import app.profile2.CurrentLanguageProvider
import app.reference.ReferenceRepository
import app.search2.SearchRepository
import settings.Language2
import app.util.AppResources
import app.search.viewmodel.SearchViewModel
import io.reactivex.Completable

open class ChangeAccountLanguageInteractor(
    private val documentListsRepository: DocumentListsRepository,
    private val datasRepository: ReferenceRepository,
    private val librariesRepository: LibraryDataSource,
    private val searchRepository: SearchRepository,
    private val viewDataRepository: SearchViewModel,
    private val userRepository: UserRepository,
    private val getAccountLanguageInteractor: CurrentLanguageProvider,
    private val resources: AppResources
) {

    private fun applyAccountLanguage(
        accountLanguage: Language2,
        delegate: AccountLanguageListener
    ) {
        // Read before saveAccountLanguage so the comparison uses the previous language.
        val currentAccountLanguage = getAccountLanguageInteractor.getPreferredLanguage()
        val user = userRepository.user
        userRepository.saveAccountLanguage(accountLanguage)
        // A user who is neither isCandylandTrial nor isEmpty still gets the new language saved,
        // but languageChanged is false, so no resource change or listener call happens.
        val languageChanged = currentAccountLanguage != accountLanguage
                && (user.isCandylandTrial() || user.isEmpty())
        userRepository.setReadingUpdated(languageChanged)
        if (languageChanged) {
            resources.setLanguage(accountLanguage.code)
            delegate.onAccountLanguageUpdated()
        }
    }

    /**
     * fromAction defers the work until subscription, so nothing is saved unless the chain reaches
     * this step.
     */
    private fun subscribeAccountLanguageChange(
        accountLanguage: Language2,
        delegate: AccountLanguageListener
    ): Completable =
        Completable.fromAction { applyAccountLanguage(accountLanguage, delegate) }
            .subscribeOn(AndroidSchedulers.mainThread())

    open fun changeAccountLanguage(
        accountLanguage: Language2,
        delegate: AccountLanguageListener
    ): Completable =
        documentListsRepository.clearAllCachesAsync()
            .andThen(datasRepository.clearCaches())
            .andThen(librariesRepository.getLoadingState())
            .andThen(viewDataRepository.clearSearchAsync())
            .andThen(viewDataRepository.clearLocationSearchAsync())
            .andThen(searchRepository.localStore)
            .andThen(subscribeAccountLanguageChange(accountLanguage, delegate))

}
