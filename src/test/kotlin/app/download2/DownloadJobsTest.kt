package app.download2

import android.app.Notification
import android.app.NotificationManager
import app.documents.DownloadedDocumentViewData
import app.documents.DownloadsPresenter
import app.documents.DownloadsView
import app.download.DownloadState
import app.download.isInitialOrIdle
import com.fenrivex.model.common.cache.EmptyCacheException
import com.fenrivex.AppContainer
import com.fenrivex.goOnline
import com.fenrivex.model.common.data.DownloadedDocumentState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import screens.RecordingView
import screens.Screens
import screens.downloadIssue
import screens.fileMeta
import screens.io
import screens.servedIssue
import testing.AppTestRunner
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Cancel, delete, expiry clean-up, sync with the server and the download notification, through the app's own classes. */
@RunWith(AppTestRunner::class)
class DownloadJobsTest {

    private val app get() = AppContainer.instance
    private val backend get() = AppTestRunner.backend

    private fun signIn(): Long {
        goOnline()
        val email = "jobs-${System.nanoTime()}@example.com"
        synchronized(backend.store) { backend.store.createAccount(email, "secret123") }
        backend.setSubscription(email, "fenrivex_news_plus_eur")
        app.authRepository.login(email, "secret123").blockingAwait()
        val user = app.getUserFromNetworkInteractor.loadUser().blockingGet()
        app.userRepository.selectProfile(user.profiles.first().id)
        return app.userRepository.currentProfile.id
    }

    private fun rows() = io { app.documentsRepository.getAllDownloads() }

    /**
     * Holds the backend stand-in (each request waits for its lock) from the moment the server has linked [hash]
     * to this device until the returned latch is counted down.
     */
    private fun holdBackendOnceLinked(profileId: Long, hash: String): CountDownLatch {
        val device = app.uuidProvider.getUuid()
        val release = CountDownLatch(1)
        Thread {
            while (release.count > 0) {
                synchronized(backend.store) {
                    if (backend.store.downloads[device]?.get(profileId)?.contains(hash) == true) release.await(30, TimeUnit.SECONDS)
                }
                Thread.yield()
            }
        }.apply { isDaemon = true }.start()
        return release
    }

    /** The downloads screen's presenter on a recording view, showing the profile's downloads of [groupId]. */
    private fun downloadsScreen(profileId: Long, groupId: Long): Pair<DownloadsPresenter, RecordingView<DownloadsView>> {
        val view = RecordingView(DownloadsView::class.java)
        val presenter = DownloadsPresenter()
        presenter.attachView(view.view)
        presenter.reloadDownloads(profileId, groupId)
        return presenter to view
    }

    @Suppress("UNCHECKED_CAST")
    private fun RecordingView<DownloadsView>.shown() = args("showDownloadList").lastOrNull()?.single() as List<DownloadedDocumentViewData>?

    @Test
    fun cancellingARunningDownloadLeavesNoFileAndNoListedDownload() {
        val profileId = signIn()
        val document = servedIssue()
        // listed on the downloads screen, its file not stored
        io { app.documentsRepository.createDownload(document, fileMeta(document)).blockingGet() }
        val (screen, view) = downloadsScreen(profileId, document.group.id)
        assertTrue(Screens.runUntil { view.shown().orEmpty().isNotEmpty() })
        // the user taps download there; once the server has linked the issue the backend is held, so the download keeps running
        val release = holdBackendOnceLinked(profileId, document.id)
        try {
            screen.onDownloadPressed(view.shown()!!.single())
            assertTrue(Screens.runUntil { view.shown().orEmpty().singleOrNull()?.newFileMetaData?.downloadProgress?.state.isInitialOrIdle() })
            // the cancel dialog's confirm
            screen.cancelDownload(view.shown()!!.single())
            assertTrue(Screens.runUntil { view.shown() == emptyList<DownloadedDocumentViewData>() })
        } finally {
            release.countDown()
        }
        Screens.runUntil(3_000) { false }
        assertTrue(rows().isEmpty())
        assertFalse(File(fileMeta(document).outputFile, document.id).exists())
        // the magazine screen's state of the issue: no download known
        val state = app.documentsRepository.observeFileMetaData(document.id, document.pdfUrl!!).blockingFirst().downloadProgress.state
        assertTrue("$state", (state as? DownloadState.Error)?.throwable is EmptyCacheException)
        assertTrue(Screens.runUntil { backend.downloads(app.uuidProvider.getUuid())[profileId].orEmpty().isEmpty() })
    }

    @Test
    fun deletingADownloadedIssueRemovesItsFileAndRow() {
        val profileId = signIn()
        val document = servedIssue()
        val dir = downloadIssue(document)
        val (screen, view) = downloadsScreen(profileId, document.group.id)
        assertTrue(Screens.runUntil { view.shown().orEmpty().isNotEmpty() })
        screen.addSelected(view.shown()!!.single())
        // the delete dialog's confirm
        screen.deleteSelected(profileId, document.group.id)
        assertTrue(Screens.runUntil { view.args("exitEditMode").isNotEmpty() })
        assertFalse(dir.exists())
        assertTrue(rows().isEmpty())
        assertTrue(Screens.runUntil { view.shown() == emptyList<DownloadedDocumentViewData>() })
        assertTrue(Screens.runUntil { backend.downloads(app.uuidProvider.getUuid())[profileId].orEmpty().isEmpty() })
    }

    @Test
    fun expiredDownloadsLoseTheirFileAndValidOnesStay() {
        signIn()
        val old = servedIssue()
        val recent = servedIssue("Orbit Weekly 8/2025")
        val oldDir = downloadIssue(old)
        val recentDir = downloadIssue(recent)
        // files downloaded 31 and 29 days ago: the check expires those of 30 days and more
        val now = System.currentTimeMillis()
        val aged = rows().map { it.copy(fileDownloadTimestamp = now - TimeUnit.DAYS.toMillis(if (it.id == old.id) 31 else 29)) }
        io { aged.forEach(app.documentsRepository::insertDocument) }
        app.downloadedDocumentsTimestampValidationInteractor.syncExpiredDownloads(true).blockingAwait()
        assertFalse(File(oldDir, oldDir.name).exists())
        assertTrue(File(recentDir, recentDir.name).exists())
        assertEquals(mapOf(old.id to DownloadedDocumentState.EXPIRED, recent.id to DownloadedDocumentState.ACTIVE), rows().associate { it.id to it.state })
    }

    @Test
    fun syncRemovesWhatTheServerNoLongerListsAndAddsWhatItDoes() {
        val profileId = signIn()
        val dropped = servedIssue()
        val kept = servedIssue("Orbit Weekly 8/2025")
        val listed = servedIssue("Crumb & Crust 1/2025")
        val droppedDir = downloadIssue(dropped)
        val keptDir = downloadIssue(kept)
        val device = app.uuidProvider.getUuid()
        assertTrue(Screens.runUntil { backend.downloads(device)[profileId].orEmpty().containsAll(listOf(dropped.id, kept.id)) })
        // the server no longer lists one issue for this device, and lists one this device has not stored
        synchronized(backend.store) { backend.store.downloads[device]!![profileId]!!.apply { remove(dropped.id); add(listed.id) } }
        app.syncDownloadedDocumentsInteractor.sync(true).blockingAwait()
        assertEquals(setOf(kept.id, listed.id), rows().map { it.id }.toSet())
        assertFalse(droppedDir.exists())
        assertTrue(File(keptDir, keptDir.name).exists())
    }

    @Test
    fun finishedDownloadPostsItsDownloadedNotification() {
        signIn()
        val document = servedIssue()
        // building the tap's chain starts the file download; its link call (after which the notification is set up) is made once the file is stored
        val tap = app.downloadInteractor.checkStorageAndDownload(document)
        assertTrue(Screens.runUntil { fileMeta(document).downloadProgress.state == DownloadState.completed })
        tap.blockingGet()
        // the issue's result notification: not ongoing, the issue's title as its text
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        assertTrue(Screens.runUntil { notifications.allNotifications.any { it.extras.getString("android.text") == document.title && it.flags and Notification.FLAG_ONGOING_EVENT == 0 } })
    }
}
