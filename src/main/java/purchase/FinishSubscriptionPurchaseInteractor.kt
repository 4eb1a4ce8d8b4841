package purchase

import account.remote.UserRepository
import app.interactor.UserRefresher
import com.fenrivex.model.common.data.User
import io.reactivex.Single

/**
 * After the backend has verified a purchase: loads the user again (with its new subscription) and
 * clears the required action that led to the subscription screen.
 */
class FinishSubscriptionPurchaseInteractor(
    private val loggedInUserInteractor: UserRefresher,
    private val userRepository: UserRepository
) {
    fun finishPurchase(): Single<User> =
        loggedInUserInteractor.refreshUser()
            .doOnSuccess { userRepository.setActionRequired(null) }
}
