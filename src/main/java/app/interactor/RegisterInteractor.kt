/*
 * Registers a new account and leaves the app signed into the default profile. The payload combines
 * the form fields with any stored installation referral UTM values. Sending it, saving the
 * returned tokens, refreshing the user and switching profile each start only after the previous
 * step succeeds. On completion the interactor sends a registration analytics event with the same
 * referral values and then clears the stored referral.
 */
package app.interactor

import account.remote.UserRepository
import app.auth.AuthRepository
import app.dto.UserRegisterPayload
import app.profile2.ProfileSwitcher
import analytics.api.ScreenHandler
import analytics.events.AnalyticsEvent
import analytics.events.DynamicLinkType
import com.fenrivex.model.common.data.InstallationReferralInfo
import io.reactivex.Completable

class RegisterInteractor(
    private val authRepository: AuthRepository,
    private val userRepository: UserRepository,
    private val loggedInUserInteractor: UserRefresher,
    private val selectProfileInteractor: ProfileSwitcher,
    private val analytics: ScreenHandler
) {
    /**
     * When referral info is missing, every UTM field in the event is null.
     */
    private fun trackRegistration(installationReferralInfo: InstallationReferralInfo?) {
        analytics.handle(
            AnalyticsEvent.UtmTrackedEvent(
                eventName = DynamicLinkType.REGISTER.value,
                profileId = userRepository.currentProfile.id,
                utmSource = installationReferralInfo?.utmSource,
                utmMedium = installationReferralInfo?.utmMedium,
                utmCampaign = installationReferralInfo?.utmCampaign,
                utmTerm = installationReferralInfo?.utmTerm,
                utmContent = installationReferralInfo?.utmContent
            )
        )
    }


    fun register(
        email: String, password: String, country: String, terms: Boolean, delegate: AccountLanguageListener
    ): Completable {
        // The referral is read once before the chain, so the payload and the analytics event use
        // the same value even though it is cleared at the end.
        val installationDeepLink = userRepository.installationReferral
        val userRegisterPayload = UserRegisterPayload(
            email = email,
            password = password,
            country = country,
            termsConfirmed = terms,
            utmSource = installationDeepLink?.utmSource,
            utmMedium = installationDeepLink?.utmMedium,
            utmCampaign = installationDeepLink?.utmCampaign,
            utmTerm = installationDeepLink?.utmTerm,
            utmContent = installationDeepLink?.utmContent
        )
        return authRepository.register(userRegisterPayload)
            .map { tokens -> authRepository.saveTokens(tokens.accessToken, tokens.refreshToken) }
            .flatMap { loggedInUserInteractor.refreshUser() }
            .flatMapCompletable { selectProfileInteractor.switchProfile(userRepository.defaultProfile,delegate) }
            .doOnComplete {
                // trackRegistration reads currentProfile only after the profile switch has
                // completed.
                trackRegistration(installationDeepLink)
                // Clearing comes after tracking, so the event still gets the referral values.
                userRepository.clearInstallationReferralInfo()
            }
    }
}
