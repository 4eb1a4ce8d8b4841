package app.interactor

import B8.a_2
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
import z8.b_2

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
        // Read before setAccountLanguage on line 210, so the comparison uses the language from
        // before this call.
        val currentAccountLanguage = getAccountLanguageInteractor.preferredLanguage
        val user = userRepository.user
        userRepository.setAccountLanguage(accountLanguage)
        // Only trial or empty users count as changed; for others the new language is stored but
        // resources and the delegate are left as they are.
        val languageChanged = currentAccountLanguage != accountLanguage
                && (user.isCandylandTrial() || user.isEmpty())
        // Written even when false, so an earlier true value is cleared.
        userRepository.isLanguageChanged = languageChanged
        if (languageChanged) {
            resources.setLanguage(accountLanguage.code)
            delegate.onAccountLanguageUpdated()
        }
    }

    private fun subscribeAccountLanguageChange(
        accountLanguage: Language2,
        delegate: AccountLanguageListener
    ): b_2 =
        b_2.n { applyAccountLanguage(accountLanguage, delegate) }
            .w(a_2.a())

    /**
     * The language change is chained last, after the document lists, caches, library and search
     * data are cleared.
     */
    open fun changeAccountLanguage(
        accountLanguage: Language2,
        delegate: AccountLanguageListener
    ): b_2 =
        documentListsRepository.clearDocumentLists()
            .b(datasRepository.clearCaches())
            .b(librariesRepository.loadingState)
            .b(viewDataRepository.clearSearchAsync())
            .b(viewDataRepository.clearLocationSearchAsync())
            .b(searchRepository.localStore)
            .b(subscribeAccountLanguageChange(accountLanguage, delegate))

}
