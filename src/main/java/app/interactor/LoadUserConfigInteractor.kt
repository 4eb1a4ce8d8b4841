/*
 * Fetches the user config in the background, forwards the action value to the search view model
 * and saves the config.
 */
package app.interactor

import io.reactivex.schedulers.Schedulers
import account.remote.UserRepository
import com.fenrivex.model.common.data.Config
import app.tracking.Optional
import app.search.viewmodel.SearchViewModel

open class LoadUserConfigInteractor(
    private val userRepository: UserRepository,
    private val viewDataRepository: SearchViewModel
) {

    open fun loadUserAndConfig() {
        // A failed fetch is turned into a success holding two Optionals built from null. The
        // returned Disposable is not kept, so callers cannot cancel the work.
        userRepository.fetchConfig().onErrorReturnItem(Optional<String>(null) to Optional<Config>(null))
            .doOnSuccess { info ->
                viewDataRepository.emitActionRequest(info.first.getValue())
                info.second.getValue()?.let(userRepository::saveConfig)
            }
            .subscribeOn(Schedulers.io())
            .ignoreElement()
            .subscribe()
    }

}
