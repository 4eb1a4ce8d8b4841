/*
 * Streams the current profile's downloads, but only for a user whose subscription allows it. The
 * user is loaded from the network, and if that fails the cached user in userRepository is used
 * instead. The one exception is a trial-restricted API error, which is rethrown. The user is then
 * checked in a fixed order, and each failed check becomes an ErrorException carrying a
 * CachedDataError code rather than an empty list. Everything is subscribed on the io scheduler.
 */
package app.download2

import account.remote.UserRepository
import app.downloads.DownloadedDocumentDao
import app.profile2.UserLoader
import errors.ErrorMapper
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.CachedDataError
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.ProfileDownloads
import com.fenrivex.model.common.data.User
import com.fenrivex.model.common.data.hasActiveSubscription
import com.fenrivex.model.common.data.isCandylandBuySubscription
import com.fenrivex.model.common.data.isMobileSubscription
import com.fenrivex.model.common.network.util.ErrorException
import io.reactivex.schedulers.Schedulers
import io.reactivex.Flowable

class DownloadsForUserLoader(
    private val documentsRepository: DownloadedDocumentDao,
    private val userRepository: UserRepository,
    private val getUserFromNetworkInteractor: UserLoader,
) {

    fun getProfileDownloads(): Flowable<List<ProfileDownloads>> =
        getUserFromNetworkInteractor.loadUser()
            .onErrorReturn { fallbackUserOnError(this, it) }
            .flatMapPublisher { loadDownloadsFor(this, it) }
            .subscribeOn(Schedulers.io())

    /**
     * For example, an ApiMessageError whose code is TRIAL_USER_RESTRICTED_ACCESS is rethrown and
     * fails the stream, while a network timeout or any other API code falls back to the cached
     * user.
     */
    private fun fallbackOnError(throwable: Throwable): User {
        val error = ErrorMapper.map(throwable)
        return if (error is ApiMessageError
            && error.code == ErrorCode.TRIAL_USER_RESTRICTED_ACCESS.value
        ) {
            throw throwable
        } else {
            userRepository.user
        }
    }

    /**
     * Branches are checked top to bottom, and the first branch catches a missing subscription. An
     * inactive mobile subscription gives NO_ACTIVE_SUBSCRIPTION, an inactive non-mobile one gives
     * WEB_NO_ACTIVE_SUBSCRIPTION, and only an active subscription reaches the stored downloads.
     */
    private fun verifySubscriptionAndLoad(user: User): Flowable<List<ProfileDownloads>> {
        return when {
            // Candyland purchase or no subscription at all
            userRepository.getActionRequired().isCandylandBuySubscription() || user.subscription == null ->
                Flowable.error(
                    ErrorException(
                        CachedDataError(
                            ErrorCode.NO_ACTIVE_SUBSCRIPTION.value
                        )
                    )
                )
            // User without active subscription
            !user.hasActiveSubscription() && user.subscription.isMobileSubscription() ->
                Flowable.error(
                    ErrorException(
                        CachedDataError(
                            ErrorCode.NO_ACTIVE_SUBSCRIPTION.value
                        )
                    )
                )
            // User purchased subscription through the web
            !user.hasActiveSubscription() && !user.subscription.isMobileSubscription() ->
                Flowable.error(
                    ErrorException(
                        CachedDataError(
                            ErrorCode.WEB_NO_ACTIVE_SUBSCRIPTION.value
                        )
                    )
                )
            // User with active subscription
            else -> documentsRepository.observeProfileDownloads()
        }
    }

    companion object {

        private fun loadDownloadsFor(loader: DownloadsForUserLoader, user: User) =
            loader.verifySubscriptionAndLoad(user)

        private fun fallbackUserOnError(loader: DownloadsForUserLoader, it: Throwable) =
            loader.fallbackOnError(it)

    }

}
