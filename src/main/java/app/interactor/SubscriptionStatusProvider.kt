/*
 * Reads the current user and config and reports the payment method together with a subscription
 * category.
 */
package app.interactor

import account.remote.UserRepository
import com.fenrivex.model.common.data.Config
import com.fenrivex.model.common.data.User
import com.fenrivex.model.common.data.hasCandylandSubscription
import com.fenrivex.model.common.data.hasPurchasedSubscription

class SubscriptionStatusProvider(
    private val userRepository: UserRepository
) {
    /**
     * The order settles overlaps: a missing subscription wins before config is consulted, a user
     * passing both the CANDYLAND and purchased checks is CANDYLAND, and a subscription passing
     * neither is CANCELED.
     */
    private fun resolveSubscriptionState(user: User, config: Config): SubscriptionType {
        return when {
            user.subscription == null -> SubscriptionType.NO_SUBSCRIPTION
            user.hasCandylandSubscription(config) -> SubscriptionType.CANDYLAND
            user.hasPurchasedSubscription(config) -> SubscriptionType.ACTIVE
            else -> SubscriptionType.CANCELED
        }
    }

    fun getSubscriptionInfo(): SubscriptionState {
        val user = this.userRepository.user
        val config = this.userRepository.config

        // The payment method is null whenever the user has no subscription.
        return SubscriptionState(
            user.subscription?.paymentMethod,
            this.resolveSubscriptionState(user, config)
        )
    }
}
