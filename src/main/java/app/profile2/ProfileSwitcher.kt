package app.profile2

import account.remote.UserRepository
import app.interactor.AccountLanguageListener
import app.interactor.LanguageChangeInteractor
import com.fenrivex.model.common.data.Profile
import io.reactivex.Completable

/**
 * Switches to a profile and then synchronizes that profile's language.
 */
class ProfileSwitcher(
    private val userRepository: UserRepository,
    private val updateProfileLanguageInteractor: LanguageChangeInteractor
) {

    private fun activateProfile(profile: Profile) {
        userRepository.selectProfile(profile.id)

        // Mark the cached user, if there is one.
        if (userRepository.user != null) {
            userRepository.setProfileUpdatedFlag(true)
        }
    }

    /**
     * Switches the profile to the desired profile.
     *
     * @param profile The targeted {@link Profile}.
     * @param delegate The delegate listening to the potential success.
     * @return A Completable that either completes or fails.
     */
    fun switchProfile(
        profile: Profile,
        delegate: AccountLanguageListener
    ): Completable =
        userRepository.updateProfile(profile)
            .doOnComplete {
                activateProfile(profile)
            }
            .doOnError {
                // Resets the cached state to false, undoing activateProfile's true, and only when
                // a cached user exists.
                if (userRepository.user != null) {
                    userRepository.setProfileUpdatedFlag(false)
                }
            }
            .andThen(
                // synchronize the profile language.
                updateProfileLanguageInteractor.execute(profile, delegate)
            )
}
