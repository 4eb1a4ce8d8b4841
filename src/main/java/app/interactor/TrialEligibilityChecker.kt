/*
 * Offers a trial only to a logged-in user who is not already in a CANDYLAND trial.
 */
package app.interactor

import account.remote.UserRepository
import app.auth.AuthRepository
import com.fenrivex.model.common.data.isCandylandTrial
import io.reactivex.Single

class TrialEligibilityChecker(
    private val authRepository: AuthRepository,
    private val userRepository: UserRepository
) {
    /**
     * The value is computed when this method is called, not on subscription, and the user is not
     * read when logged out.
     */
    fun getTrialEligibility(): Single<Boolean> {
        val hasValidUser = this.authRepository.isLoggedIn() &&
            !this.userRepository.user.isCandylandTrial()

        return Single.just(hasValidUser)
    }
}
