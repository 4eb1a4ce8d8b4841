package app.profile2

import account.remote.UserRepository
import app.util.AppResources
import settings.Language2

/**
 * An interactor to get the current {@link Language2} for a {@link Profile}.
 */
class CurrentLanguageProvider(
    private val userRepository: UserRepository,
    private val resources: AppResources
) {

    /**
     * Get the current language for the current profile.
     *
     * @return If the profile has a language returns that language,
     * otherwise it creates a new {@link Language2} from the app resources.
     */
    fun getPreferredLanguage(): Language2 =
        userRepository.accountLanguage ?: Language2.fromCode(resources.getVersionName())
}
