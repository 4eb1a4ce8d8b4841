/*
 * Decides the user's access level from two inputs: a trial user or an empty access token gives
 * trial access, and anything else gives full access.
 */
package app.interactor

import account.remote.UserRepository
import app.auth.AuthRepository
import com.fenrivex.model.common.data.isCandylandTrial
import settings.AccessLevel

class AccessModeInteractor(
    private val authRepository: AuthRepository,
    private val userRepository: UserRepository
) {
    fun getAccessMode(): AccessLevel {
        val accessToken = authRepository.getAccessToken()
        val user = userRepository.user
        return if (user.isCandylandTrial() || accessToken.isEmpty()) AccessLevel.TRIAL_ACCESS else AccessLevel.FULL_ACCESS
    }
}
