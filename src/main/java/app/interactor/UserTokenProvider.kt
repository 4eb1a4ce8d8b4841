/*
 * Returns the user repository's token unchanged, which may be null.
 */
package app.interactor

import account.remote.UserRepository

class UserTokenProvider(
    private val userRepository: UserRepository
) {
    fun getUserToken(): String? {
        return this.userRepository.token
    }
}
