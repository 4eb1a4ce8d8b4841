package app.core

import account.remote.UserRepository
import analytics.sync.OfflineEventSync
import app.connectivity.ConnectivityMonitor
import app.download2.DownloadsSynchronizer
import app.download2.ExpiredDownloadsSynchronizer
import C8.c_2
import com.fenrivex.model.common.data.User
import com.fenrivex.model.common.data.isCandylandTrial
import com.fenrivex.model.common.data.isEmpty
import java.util.concurrent.locks.ReentrantLock
import z8.b_2
import z8.q_2

internal open class AppSyncManager(
    private val userRepository: UserRepository,
    private val connectivityChecker: ConnectivityMonitor,
    private val syncOfflineAnalyticsInteractor: OfflineEventSync,
    private val syncDownloadedDocumentsInteractor: DownloadsSynchronizer,
    private val downloadedDocumentsTimestampValidationInteractor: ExpiredDownloadsSynchronizer
) : ConnectivityMonitor.ConnectivityListener {
    /**
     * Read and written only under lock.
     */
    private var syncing = false
    private var syncDisposable: c_2? = null
    private val lock = ReentrantLock()

    private fun runSynchronization(user: User, ignoreTimeValidations: Boolean) {
        // Only called from startSynchronization while the lock is held, so setting the flag here
        // cannot race with another start.
        syncing = true

        // Without the offline analytics sync the chain continues as if no events were synced
        syncDisposable = (if (BuildFlags.isFeatureEnabled) syncOfflineAnalyticsInteractor.syncOfflineAnalytics(user) else q_2.m(0))
            .d { logSyncStarted() }
            .i { syncedEvents ->
                val shouldSkipTimeValidationForDownloadsSync = syncedEvents > 0 || ignoreTimeValidations
                // Time validation is skipped when any offline events were synced or the caller
                // asked for it, e.g. 3 events and false gives sync(true), while 0 events and false
                // gives sync(false).
                syncDownloadedDocumentsInteractor.sync(shouldSkipTimeValidationForDownloadsSync)
            }
            .q()
            .b(
                downloadedDocumentsTimestampValidationInteractor.validateTimestamps(ignoreTimeValidations)
            )
            .q()
            .h(::onSyncFinished)
            .s()
    }

    open fun cancelSyncCompletable(): b_2 {
        return b_2.m(::cancelSync).w(X8.a_2.c()).q()
    }

    open fun cancelSync() {
        lock.lock()

        try {
            if (isSyncing() && syncDisposable?.g() != true) {
                syncDisposable?.e()
            }
        } finally {
            lock.unlock()
        }
    }

    open fun registerListeners() {
        lock.lock()

        try {
            connectivityChecker.apply {
                // Removing first means repeated calls leave exactly one registration of this
                // manager.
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
            val user = userRepository.currentUser()

            // isSyncing takes the same lock again, which works because ReentrantLock lets the
            // holding thread re-enter. Empty users and Candyland trial users never start a sync.
            if (!isSyncing() && !user.isEmpty && !user.isCandylandTrial) {
                runSynchronization(user, ignoreTimeValidations)
            }
        } finally {
            lock.unlock()
        }
    }

    private fun onSyncFinished() {
        K9.a_2.g("APP_SYNC").i("AppSyncManager synchronization is finished.")

        lock.lock()

        try {
            syncing = false
        } finally {
            lock.unlock()
        }
    }

    override fun onConnectivityChanged(connected: Boolean) {
        // Every reconnect requests a sync, and startSynchronization drops it while one is already
        // running.
        if (connected) startSynchronization()
    }

    private fun logSyncStarted() =
        K9.a_2.g("APP_SYNC").i("AppSyncManager synchronization is started.")

    companion object
}
