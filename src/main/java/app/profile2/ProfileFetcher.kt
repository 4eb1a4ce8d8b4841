package app.profile2

import account.remote.UserRepository
import com.fenrivex.model.common.data.Profile
import io.reactivex.Single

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
    fun fetchProfile(profileId: Long): Single<Profile> =
        userRepository.fetchProfile(profileId)
            .doOnSuccess { userRepository.updateStoredProfile(it) }

}
