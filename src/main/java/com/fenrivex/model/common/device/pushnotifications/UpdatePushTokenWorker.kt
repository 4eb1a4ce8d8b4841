/*
 * Keeps the push token saved locally and sent to the server through a profile update. createWork
 * saves the token only when it differs from the stored one or the last sync did not succeed. It
 * syncs only if the current profile has push notifications enabled. The result is recorded in the
 * repository's synced flag, so a later run tries again after a failure.
 */
package com.fenrivex.model.common.device.pushnotifications

import account.remote.UserRepository
import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import com.fenrivex.AppContainer
import io.reactivex.Single

class UpdatePushTokenWorker(context: Context, workerParameters: WorkerParameters) : RxWorker(context, workerParameters) {

    private val pushTokenRepository: UserRepository = AppContainer.instance.userRepository

    companion object {
        private fun onSyncSucceeded(worker: UpdatePushTokenWorker): ListenableWorker.Result {
            worker.pushTokenRepository.setPushTokenSynced(true)
            return ListenableWorker.Result.success()
        }

        private fun onSyncFailed(worker: UpdatePushTokenWorker, error: Throwable): ListenableWorker.Result {
            worker.pushTokenRepository.setPushTokenSynced(false)
            return ListenableWorker.Result.failure()
        }
    }

    private fun syncPushToken(): Single<ListenableWorker.Result> {
        return pushTokenRepository
                .updateProfile(pushTokenRepository.currentProfile)
                .toSingle { onSyncSucceeded(this) }
                .onErrorReturn { onSyncFailed(this, it) }
    }

    override fun createWork(): Single<ListenableWorker.Result> {
        val pushToken: String? = inputData.getString("push_token")
        val savedPushToken = pushTokenRepository.token
        val pushTokenIsSynced = pushTokenRepository.isPushTokenSynced()

        // Example: the same token with the synced flag false is still saved and sent again.
        if (pushToken != savedPushToken || !pushTokenIsSynced) {
            pushTokenRepository.saveToken(pushToken)
            val currentProfile = pushTokenRepository.currentProfile
            // With push notifications off, the token is only saved and the work succeeds without
            // syncing, leaving the synced flag unchanged.
            if (currentProfile.pushNotification) {
                return syncPushToken()
            }
        }

        return Single.just(
                ListenableWorker.Result.success()
        )
    }

}
