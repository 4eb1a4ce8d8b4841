package app.profile2

import account.remote.UserRepository
import com.fenrivex.model.common.data.Profile
import io.reactivex.Completable

/**
 * Adds a profile through the repository and stores the resulting profile list.
 */
class ProfileListAdder(private val userRepository: UserRepository) {

    /**
     * Adds the profile to the profile list.
     *
     * @param newProfile The new profile that should be added to the list.
     */
    fun addProfile(newProfile: Profile): Completable =
        userRepository.createProfile(newProfile).doOnSuccess { userRepository.saveProfiles(it) }
            .ignoreElement()
}
