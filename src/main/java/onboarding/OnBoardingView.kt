package onboarding

import app.base.BaseView

/**
 * The onboarding pager screen: it opens the help and privacy pages and leaves for the welcome
 * screen.
 */
interface OnBoardingView : BaseView {
    fun openUrl(url: String)
    fun onSkip()
}
