package app.profile2

import account.remote.UserRepository
import com.fenrivex.model.common.data.Profile
import io.reactivex.Completable

/**
 * An interactor to replace the profile list.
 */
class ProfileListReplacer(
    private val userRepository: UserRepository
) {

    /**
     * Replaces the profile in the profile list.
     *
     * @param newProfile The new profile that should replace the existing one.
     * @return A Completable that completes once the updated profiles are stored.
     */
    fun replaceProfiles(newProfile: Profile): Completable =
        userRepository.updateProfileOnServer(newProfile)
            .doOnSuccess { userRepository.saveProfiles(it) }
            .ignoreElement()
}
