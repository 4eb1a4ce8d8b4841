package onboarding

import app.base.BasePresenter
import app.tracking.helpUrl
import app.tracking.privacyUrl
import app.util.AppResources
import com.fenrivex.AppContainer
import onboarding.ui.OnBoardingScreenCallbacks

/**
 * Drives the onboarding pager: the login button leads on to the welcome screen, the help and
 * data privacy links open their pages for the app's language.
 */
class OnBoardingPresenter(
    private val resources: AppResources = AppContainer.instance.resources,
) : BasePresenter<OnBoardingView>(), OnBoardingScreenCallbacks {

    override fun onNext() {
        view?.onSkip()
    }

    override fun onSkip() {
        view?.openUrl(resources.getVersionName().helpUrl())
    }

    override fun onBack() {
        view?.openUrl(resources.getVersionName().privacyUrl())
    }
}
