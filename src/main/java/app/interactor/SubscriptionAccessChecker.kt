/*
 * Reports whether access is blocked because the library reports no active subscription. Trial
 * access mode always returns false, and short-circuiting then skips getActionRequired.
 */
package app.interactor

import app.library2.LibraryDataSource
import com.fenrivex.model.common.data.isNoActiveSubscription

class SubscriptionAccessChecker(
    private val librariesRepos: LibraryDataSource,
    private val getAccessModeInteractor: AccessModeInteractor
) {
    fun blockedByNoSubscription(): Boolean {
        val nonTrialMode = !this.getAccessModeInteractor.getAccessMode().isTrial

        return nonTrialMode && this.librariesRepos.getActionRequired().isNoActiveSubscription()
    }
}
