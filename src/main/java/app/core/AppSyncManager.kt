/*
 * Runs a background sync chain: offline analytics events first, then downloaded documents, then
 * expired downloads. It starts when asked or when connectivity comes back, but only for a user who
 * is not empty and not on the Candyland trial. A reentrant lock guards the `syncing` flag and the
 * current subscription, so only one chain runs at a time. The flag is set when a chain starts and
 * cleared when it finishes or is disposed.
 */
package app.core

import account.remote.UserRepository
import analytics.sync.OfflineEventSync
import app.connectivity.ConnectivityMonitor
import app.download2.DownloadsSynchronizer
import app.download2.ExpiredDownloadsSynchronizer
import io.reactivex.disposables.Disposable
import com.fenrivex.model.common.data.User
import com.fenrivex.model.common.data.isCandylandTrial
import com.fenrivex.model.common.data.isEmpty
import java.util.concurrent.locks.ReentrantLock
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

open class AppSyncManager(
    private val userRepository: UserRepository,
    private val connectivityChecker: ConnectivityMonitor,
    private val syncOfflineAnalyticsInteractor: OfflineEventSync,
    private val syncDownloadedDocumentsInteractor: DownloadsSynchronizer,
    private val downloadedDocumentsTimestampValidationInteractor: ExpiredDownloadsSynchronizer
) : ConnectivityMonitor.ConnectivityListener {
    /**
     * True from `runSynchronization` until `onSyncFinished`; read and written only under `lock`.
     */
    private var syncing = false
    private var syncDisposable: Disposable? = null
    private val lock = ReentrantLock()

    /**
     * Callers must already hold `lock` and have checked `isSyncing()`, otherwise two chains could
     * overlap.
     */
    private fun runSynchronization(user: User, ignoreTimeValidations: Boolean) {
        syncing = true

        // Without the offline analytics sync the chain continues as if no events were synced
        syncDisposable = (if (BuildFlags.isFeatureEnabled) syncOfflineAnalyticsInteractor.syncOfflineAnalytics(user) else Single.just(0))
            .doOnSubscribe { logSyncStarted() }
            .flatMapCompletable { syncedEvents ->
                val shouldSkipTimeValidationForDownloadsSync = syncedEvents > 0 || ignoreTimeValidations
                syncDownloadedDocumentsInteractor.sync(shouldSkipTimeValidationForDownloadsSync)
            }
            .onErrorComplete()
            .andThen(
                downloadedDocumentsTimestampValidationInteractor.syncExpiredDownloads(ignoreTimeValidations)
            )
            .onErrorComplete()
            .doFinally(::onSyncFinished)
            .subscribe()
    }

    open fun cancelSyncCompletable(): Completable {
        return Completable.fromAction(::cancelSync).subscribeOn(Schedulers.io()).onErrorComplete()
    }

    open fun cancelSync() {
        lock.lock()

        try {
            // Re-entering `lock` through `isSyncing()` works because a `ReentrantLock` can be
            // acquired again by the thread that holds it.
            if (isSyncing() && syncDisposable?.isDisposed != true) {
                syncDisposable?.dispose()
            }
        } finally {
            lock.unlock()
        }
    }

    open fun registerListeners() {
        lock.lock()

        try {
            connectivityChecker.apply {
                removeListener(this@AppSyncManager)
                addListener(this@AppSyncManager)
            }
        } finally {
            lock.unlock()
        }
    }

    fun isSyncing(): Boolean {
        lock.lock()

        try {
            return syncing
        } finally {
            lock.unlock()
        }
    }

    open fun startSynchronization(ignoreTimeValidations: Boolean = false) {
        lock.lock()

        try {
            val user = userRepository.user

            // Holding the lock across this check and the start keeps two callers from both seeing
            // `syncing` false.
            if (!isSyncing() && !user.isEmpty() && !user.isCandylandTrial()) {
                runSynchronization(user, ignoreTimeValidations)
            }
        } finally {
            lock.unlock()
        }
    }

    private fun onSyncFinished() {
        Timber.tag("APP_SYNC").i("AppSyncManager synchronization is finished.")

        lock.lock()

        try {
            syncing = false
        } finally {
            lock.unlock()
        }
    }

    override fun onConnectivityChanged(connected: Boolean) {
        // Each reconnect asks for a sync; the `isSyncing()` guard turns it into a no-op while a
        // chain is running.
        if (connected) startSynchronization()
    }

    private fun logSyncStarted() =
        Timber.tag("APP_SYNC").i("AppSyncManager synchronization is started.")

    companion object
}
