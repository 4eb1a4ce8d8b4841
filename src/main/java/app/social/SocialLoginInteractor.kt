package app.social

import app.auth.AuthRepository
import app.device.UuidProvider
import app.dto.SocialProvider
import io.reactivex.Completable

/**
 * Signs in through the backend's social callback for the provider: Google and Facebook hand over
 * an access token, LinkedIn an authorization code; the device id goes along as the state.
 */
class SocialLoginInteractor(
    private val authRepository: AuthRepository,
    private val uuidProvider: UuidProvider
) {
    fun login(token: String, provider: SocialProvider): Completable =
        if (provider == SocialProvider.LINKEDIN)
            authRepository.loginWithProvider(null, token, uuidProvider.getUuid(), provider.value)
        else
            authRepository.loginWithProvider(token, null, uuidProvider.getUuid(), provider.value)
}
