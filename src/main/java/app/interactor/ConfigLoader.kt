/*
 * Fetches an action string and a config from the user repository, then hands the action to the
 * search view model and saves the config if there is one. The action is emitted as a request
 * either way, then set as the required action, or the required action is cleared when it is null.
 * configDisposable holds the current subscription.
 */
package app.interactor

import account.remote.UserRepository
import app.search.viewmodel.SearchViewModel
import app.tracking.Optional
import app.tracking.isNullOrDisposed
import com.fenrivex.model.common.data.Config
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ConfigLoader(
    private val userRepository: UserRepository,
    private val viewDataRepository: SearchViewModel
) {
    private var configDisposable : Disposable? = null

    fun loadConfig() {
        // A new fetch starts only when configDisposable passes the isNullOrDisposed check.
        if (configDisposable.isNullOrDisposed()){
            // onErrorReturnItem comes after subscribeOn and before observeOn. A failed fetch
            // therefore still reaches doOnSuccess on the main thread, with both values null: the
            // required action is cleared and nothing is saved.
            val observable: Single<Pair<Optional<String>, Optional<Config>>> = userRepository.fetchConfig()
                    .subscribeOn(Schedulers.io())
                    .onErrorReturnItem(Pair(Optional(null), Optional(null)))
                    .observeOn(AndroidSchedulers.mainThread())

            configDisposable = observable.doOnSuccess {
                handleInitialAction(it.first.getValue())
                it.second.getValue()?.let(userRepository::saveConfig)
            }.ignoreElement().subscribe()
        }
    }

    private fun handleInitialAction(action: String?) {
        viewDataRepository.emitActionRequest(action)
        when(action){
            null -> viewDataRepository.clearRequiredAction()
            else -> viewDataRepository.setRequiredAction(action)
        }
    }
}
