package app.profile2

import account.remote.UserRepository
import com.fenrivex.model.common.data.Profile
import io.reactivex.Single

/**
 * An interactor to load Profiles.
 */
class ProfilesLoader(private val userRepository: UserRepository) {

    /**
     * Fetches all profiles of the current user and returns them.
     *
     * @return A Single that either emits all Profiles, or fails if fetching them failed.
     */
    fun fetchProfiles(): Single<List<Profile>> =
        userRepository.fetchProfiles()
            .doOnSuccess { userRepository.saveProfiles(it) }

}
