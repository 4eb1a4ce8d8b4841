package app.interactor

import B8.a_2
import account.remote.UserRepository
import app.library2.LibraryDataSource
import app.magazine.repository.DocumentListsRepository
import app.reference.ReferenceRepository
import app.search.viewmodel.SearchViewModel
import app.search2.SearchRepository
import app.util.AppResources
import com.fenrivex.model.common.data.Profile
import z8.b_2

/**
 * Clears cached lists, search and library state, then applies the profile's language when it
 * differs from the app's.
 */
class LanguageChangeInteractor(
    private val documentListsRepository: DocumentListsRepository,
    private val datasRepository: ReferenceRepository,
    private val librariesRepository: LibraryDataSource,
    private val searchRepository: SearchRepository,
    private val viewDataRepository: SearchViewModel,
    private val userRepository: UserRepository,
    private val resources: AppResources
) {
    private fun buildUpdateCompletable(
        profile: Profile?,
        delegate: AccountLanguageListener
    ): b_2 {
        return b_2
            .n {
                val currentLanguage = this.resources.getAppId()
                val profileLanguage = profile?.language?.iso

                // A missing profile or language gives null here, so it counts as a change whenever
                // the current app id is non-null.
                val languageHasChanged = currentLanguage != profileLanguage

                // Written on every run, so an unchanged language also stores false.
                this.userRepository.setLanguageChanged(languageHasChanged)

                if (languageHasChanged) {
                    this.resources.setLanguage(profile?.language?.iso)

                    // The listener is told only when a change was detected, after the new language
                    // is set.
                    delegate.onAccountLanguageUpdated()
                }
            }
            .w(a_2.a())
    }

    fun execute(profile: Profile?, delegate: AccountLanguageListener): b_2 {
        // All cache steps are chained first; the language update comes last in the chain.
        return this.documentListsRepository
            .clearLists()
            .b(this.datasRepository.clearCaches())
            .b(this.librariesRepository.loadingState)
            .b(this.viewDataRepository.clearSearchAsync())
            .b(this.viewDataRepository.clearLocationSearchAsync())
            .b(this.searchRepository.localStore)
            .b(this.buildUpdateCompletable(profile, delegate))
    }
}
