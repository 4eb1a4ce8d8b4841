package app.interactor

import account.remote.UserRepository
import app.auth.AuthRepository
import com.fenrivex.model.common.data.isCandylandTrial
import z8.q_2

class TrialEligibilityChecker(
    private val authRepository: AuthRepository,
    private val userRepository: UserRepository
) {
    fun getTrialEligibility(): q_2<Boolean> {
        // The && skips the user lookup when logged out; a Candyland trial user is never eligible.
        val hasValidUser = this.authRepository.isLoggedIn() &&
            !this.userRepository.getUser().isCandylandTrial()

        return q_2.m(hasValidUser)
    }
}
