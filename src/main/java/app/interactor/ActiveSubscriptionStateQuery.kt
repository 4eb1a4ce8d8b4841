package app.interactor

import account.remote.UserRepository
import com.fenrivex.model.common.data.State
import z8.q_2

open class ActiveSubscriptionStateQuery(
    private val userRepository: UserRepository
) {

    /**
     * Same repository call as InactiveSubscriptionStateQuery, but with hasSubscription = true.
     */
    open fun getSubscriptionState(): q_2<State> = userRepository.loadSubscriptionState(hasSubscription = true)
}
