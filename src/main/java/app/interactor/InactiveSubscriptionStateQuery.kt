package app.interactor

import account.remote.UserRepository
import com.fenrivex.model.common.data.State
import z8.q_2

open class InactiveSubscriptionStateQuery(
    private val userRepository: UserRepository
) {

    /**
     * Same repository call as ActiveSubscriptionStateQuery, but with hasSubscription = false.
     */
    open fun getNonSubscriptionState(): q_2<State> = userRepository.loadSubscriptionState(hasSubscription = false)
}
