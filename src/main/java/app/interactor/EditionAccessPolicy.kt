/*
 * Decides from a cached action-required string whether an action may go ahead. Two limited-edition
 * states always block it. Three subscription-related states block it only when the repository's
 * user, checked against its config, has a renewing subscription. A string matching none of the
 * five checks allows the action.
 */
package app.interactor

import account.remote.UserRepository
import com.fenrivex.model.common.data.isLimitedEditionBuySubscription
import com.fenrivex.model.common.data.isLimitedEditionExpired
import com.fenrivex.model.common.data.isLimitedEditionGuestMustRegister
import com.fenrivex.model.common.data.isLimitedEditionReactivate
import com.fenrivex.model.common.data.isLimitedEditionSubcriptionBenefits
import com.fenrivex.model.common.data.isUserWithRenewingSubscription

open class EditionAccessPolicy (
    private val userRepository: UserRepository
) {

    private fun isBlockedByEditionState(actionRequired: String?) =
        actionRequired.isLimitedEditionGuestMustRegister() ||
            actionRequired.isLimitedEditionExpired()

    private fun isSubscriptionRestricted(actionRequired: String?) =
        actionRequired.isLimitedEditionSubcriptionBenefits() ||
            actionRequired.isLimitedEditionReactivate() ||
            actionRequired.isLimitedEditionBuySubscription()

    open fun isActionAllowed(cachedActionRequired: String?): Boolean {
        val user = userRepository.user
        val config = userRepository.config

        // For example, a value passing isLimitedEditionReactivate blocks a user with a renewing
        // subscription and allows one without; user and config are read even when the string alone
        // decides.
        val blocked = isBlockedByEditionState(cachedActionRequired) ||
            (isSubscriptionRestricted(cachedActionRequired) &&
                user.isUserWithRenewingSubscription(config))

        return !blocked
    }
}
