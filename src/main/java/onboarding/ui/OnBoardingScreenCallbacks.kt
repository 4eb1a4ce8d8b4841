package onboarding.ui

/**
 * What the onboarding screen reports: the login button (onNext), the help link (onSkip) and the
 * data privacy link (onBack).
 */
interface OnBoardingScreenCallbacks {
    fun onNext()
    fun onSkip()
    fun onBack()
}
