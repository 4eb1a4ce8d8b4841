/*
 * Returns the State that userRepository.trackReading yields when it is passed false.
 */
package app.interactor

import account.remote.UserRepository
import com.fenrivex.model.common.data.State
import io.reactivex.Single

open class InactiveSubscriptionStateQuery(
    private val userRepository: UserRepository
) {

    open fun getNonSubscriptionState(): Single<State> = userRepository.trackReading(false)
}
