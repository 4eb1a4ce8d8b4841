package app.profile2

import account.remote.UserRepository
import com.fenrivex.model.common.data.Profile
import z8.q_2

/**
 * An interactor to fetch a profile.
 */
class ProfileFetcher(private val userRepository: UserRepository) {

    /**
     * Fetches the profile, stores it and returns it.
     *
     * @param profileId The ID of the profile.
     * @return A Single that emits the requested Profile or fails with the reason why the
     * profile is not available.
     */
    fun fetchProfile(profileId: Long): q_2<Profile> =
        userRepository.fetchProfile(profileId)
            .e { userRepository.saveProfile(it) }

}
