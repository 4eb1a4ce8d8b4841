/*
 * Clears cached lists, reference data and search state, then applies the profile's language to the
 * app when it differs from the current one. The clearing steps run in sequence and the language
 * check runs last, so a failure in any clearing step leaves the language unchanged.
 */
package app.interactor

import io.reactivex.android.schedulers.AndroidSchedulers
import account.remote.UserRepository
import app.library2.LibraryDataSource
import app.magazine.repository.DocumentListsRepository
import app.reference.ReferenceRepository
import app.search.viewmodel.SearchViewModel
import app.search2.SearchRepository
import app.util.AppResources
import com.fenrivex.model.common.data.Profile
import io.reactivex.Completable

class LanguageChangeInteractor(
    private val documentListsRepository: DocumentListsRepository,
    private val datasRepository: ReferenceRepository,
    private val librariesRepository: LibraryDataSource,
    private val searchRepository: SearchRepository,
    private val viewDataRepository: SearchViewModel,
    private val userRepository: UserRepository,
    private val resources: AppResources
) {
    /**
     * The comparison sits inside fromAction, so it reads the current language when the Completable
     * is subscribed on the main thread, not when execute builds the chain.
     */
    private fun buildUpdateCompletable(
        profile: Profile?,
        delegate: AccountLanguageListener
    ): Completable {
        return Completable
            .fromAction {
                val currentLanguage = this.resources.getAppId()
                val profileLanguage = profile?.language?.iso

                val languageHasChanged = currentLanguage != profileLanguage

                // The flag is written on every run, so an unchanged language resets it to false;
                // for example, app "en" with profile "de" stores true, applies "de" and notifies
                // the listener, while a null profile gives a null code that counts as changed
                // unless getAppId also returns null.
                this.userRepository.setReadingUpdated(languageHasChanged)

                if (languageHasChanged) {
                    this.resources.setLanguage(profile?.language?.iso)

                    delegate.onAccountLanguageUpdated()
                }
            }
            .subscribeOn(AndroidSchedulers.mainThread())
    }

    fun execute(profile: Profile?, delegate: AccountLanguageListener): Completable {
        return this.documentListsRepository
            .clearAllCachesAsync()
            .andThen(this.datasRepository.clearCaches())
            .andThen(this.librariesRepository.getLoadingState())
            .andThen(this.viewDataRepository.clearSearchAsync())
            .andThen(this.viewDataRepository.clearLocationSearchAsync())
            .andThen(this.searchRepository.localStore)
            .andThen(this.buildUpdateCompletable(profile, delegate))
    }
}
