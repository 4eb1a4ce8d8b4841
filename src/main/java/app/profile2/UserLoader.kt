/*
 * Fetches the user, rejects one with no profiles, and on success stores both the user and a
 * feature set derived from its roles. Any error in the chain, including the missing-profile one,
 * goes through handleTrialRestriction, which may store a trial user, while the error still reaches
 * the subscriber.
 */
package app.profile2

import account.remote.UserRepository
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.Role
import com.fenrivex.model.common.data.User
import com.fenrivex.model.common.data.UserDataApiError
import com.fenrivex.model.common.data.UserFeatures
import com.fenrivex.model.common.data.candylandTrialUser
import com.fenrivex.model.common.data.fullUserFeatures
import com.fenrivex.model.common.data.isPartner
import com.fenrivex.model.common.data.partnerUserFeatures
import com.fenrivex.model.common.network.util.ErrorException
import errors.ErrorMapper
import io.reactivex.Single

/**
 * An interactor to fetch and return the user.
 */
class UserLoader(private val userRepository: UserRepository) {

    /**
     * Fetches the user and returns it.
     *
     * @return A Single that emits the fetched User after checking that it has profiles.
     */
    fun loadUser(): Single<User> =
        userRepository.fetchUser()
            .map { validateProfiles(it) }
            .doOnSuccess {
                userRepository.saveUser(it)
                userRepository.saveUserFeatures(
                    it.roles.resolveFeatures()
                )
            }
            .doOnError { throwable ->
                handleTrialRestriction(throwable)
            }

    /**
     * Any partner role wins: roles [other, partner] give partner features, while an empty list or
     * one with no partner role gives full features.
     */
    private fun List<Role>.resolveFeatures(): UserFeatures {
        forEach { role ->
            if (role.isPartner()) {
                return partnerUserFeatures()
            }
        }
        return fullUserFeatures()
    }

    private fun handleTrialRestriction(
        throwable: Throwable
    ) {
        val error = ErrorMapper.map(throwable)

        // Only an ApiMessageError with exactly the trial-restriction code stores the trial user;
        // other errors leave stored data untouched.
        if (error is ApiMessageError &&
            error.code == ErrorCode.TRIAL_USER_RESTRICTED_ACCESS.value
        ) {
            userRepository.saveUser(candylandTrialUser())
        }
    }

    private fun validateProfiles(user: User): User {
        if (user.profiles.isEmpty()) {
            // Thrown inside map, this fails the Single before doOnSuccess, so nothing is saved.
            throw ErrorException(
                UserDataApiError(
                    "User must have at least one profile."
                )
            )
        }
        return user
    }

}
