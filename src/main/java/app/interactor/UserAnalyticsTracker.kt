/*
 * Keeps a user repository and a ScreenHandler but declares no members.
 */
package app.interactor

import account.remote.UserRepository
import analytics.api.ScreenHandler

class UserAnalyticsTracker(
    private val userRepository: UserRepository,
    private val analytics: ScreenHandler
) {
}
