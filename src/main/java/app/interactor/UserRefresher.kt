/*
 * refreshUser calls loadUserAndConfig immediately, even if the returned Single is never
 * subscribed. It then returns the network user load, set to subscribe on the IO scheduler.
 */
package app.interactor

import app.profile2.UserLoader
import com.fenrivex.model.common.data.User
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class UserRefresher(
    private val updateConfigInteractor: LoadUserConfigInteractor,
    private val getUserFromNetworkInteractor: UserLoader
) {
    fun refreshUser(): Single<User> {
        updateConfigInteractor.loadUserAndConfig()
        return getUserFromNetworkInteractor.loadUser()
            .subscribeOn(Schedulers.io())
    }
}
