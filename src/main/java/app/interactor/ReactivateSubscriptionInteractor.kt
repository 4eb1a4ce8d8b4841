/*
 * Requests reactivation by selecting the user's current plan again. It fails with
 * IllegalArgumentException for trial users, for a missing or blank plan id, and for subscriptions
 * paid through ios or android.
 */
package app.interactor

import account.remote.UserRepository
import com.fenrivex.model.common.data.isCandylandTrial
import io.reactivex.Completable

class ReactivateSubscriptionInteractor(
    private val userRepository: UserRepository
) {
    /**
     * The match is exact and case-sensitive, so "iOS" does not count as mobile here.
     */
    private fun isMobilePaymentMethod(paymentMethod: String): Boolean =
        paymentMethod == "ios" || paymentMethod == "android"

    fun reactivateSubscription(): Completable {
        val user = userRepository.user
        return if (user.isCandylandTrial()) {
            Completable.error(IllegalArgumentException("Reactivation of subscription is not supported for trial users"))
        } else {
            // A null subscription, a null plan id and a blank plan id all end in the plan_id error
            // through the elvis branch.
            user.subscription?.planId?.takeIf { it.isNotBlank() }?.let {
                if (isMobilePaymentMethod(user.subscription!!.paymentMethod)) {
                    Completable.error(IllegalArgumentException("Method can't be applied to mobile (iOS, Android) subscription"))
                } else {
                    userRepository.selectSubscriptionPlan(it)
                }
            } ?: Completable.error(IllegalArgumentException("Required value plan_id is not defined"))
        }
    }
}
