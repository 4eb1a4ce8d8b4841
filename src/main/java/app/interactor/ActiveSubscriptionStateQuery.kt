/*
 * Returns the State that userRepository.trackReading yields when it is passed true.
 */
package app.interactor

import account.remote.UserRepository
import com.fenrivex.model.common.data.State
import io.reactivex.Single

open class ActiveSubscriptionStateQuery(
    private val userRepository: UserRepository
) {

    open fun getSubscriptionState(): Single<State> = userRepository.trackReading(true)
}
