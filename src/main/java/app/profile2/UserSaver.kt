package app.profile2

import account.remote.UserRepository
import app.dto.UpdateUserPayload
import io.reactivex.Completable

/**
 * An interactor to save the updated user.
 */
class UserSaver(private val userRepository: UserRepository) {

    /**
     * Updates the user and stores the returned user.
     *
     * @param payload The properties of the user that should be updated.
     * @return A Completable that completes once the updated user is stored, or fails with a
     * validation or API error.
     */
    fun saveUser(payload: UpdateUserPayload): Completable =
        userRepository.login(payload)
            .doOnSuccess { userRepository.saveUser(it) }
            .ignoreElement()
}
