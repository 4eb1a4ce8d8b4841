package screens

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Process
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.MagazineRelease
import com.fenrivex.model.common.device.pushnotifications.FirebaseNotificationsService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import app.anr.AnrReportUploader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager
import org.robolectric.shadows.ShadowNetworkCapabilities
import reports.AnrReport
import reports.CrashUtils
import settings.ReportSettings
import testing.AppTestRunner

/** Push messages, push tokens and crash/ANR reports, started as the system and AppApplication start them. */
@RunWith(AppTestRunner::class)
class ServicesTest {

    /**
     * The system's view of processes in an error state; a test sets this one to report the app as not responding.
     * robolectric.properties installs it for every test, as a process has one set of system classes: were it
     * this class's alone, Robolectric would swap its shadows between test classes while the app's watchdog,
     * started by an earlier test, keeps polling, and a poll in between could fail and stop the watchdog.
     */
    @Implements(ActivityManager::class)
    class NotRespondingActivityManager : ShadowActivityManager() {
        @Implementation
        protected fun getProcessesInErrorState(): List<ActivityManager.ProcessErrorStateInfo>? = errorStates

        companion object {
            @Volatile
            var errorStates: List<ActivityManager.ProcessErrorStateInfo>? = null
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * WorkManager is initialised by androidx.startup's provider from the manifest. Each test has a new
     * application, but both libraries keep the first one's state in statics: forget it, as a new process would.
     */
    private fun startWorkManager() {
        listOf(AppInitializer::class.java to "sInstance", WorkManagerImpl::class.java to "sDelegatedInstance", WorkManagerImpl::class.java to "sDefaultInstance")
            .forEach { (type, field) -> type.getDeclaredField(field).apply { isAccessible = true }.set(null, null) }
        // WorkManager's network callback, registered once with the first application's ConnectivityManager.
        (Class.forName("androidx.work.impl.constraints.SharedNetworkCallback").getDeclaredField("requests")
            .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.fenrivex.androidx-startup")
    }

    /**
     * The device is online: the system answers each registered network callback (WorkManager's
     * network constraint registers its own when work is enqueued) with an unblocked internet network.
     */
    private fun online() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetwork!!
        val capabilities = ShadowNetworkCapabilities.newInstance().also {
            listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_TRUSTED, NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED).forEach { c -> shadowOf(it).addCapability(c) }
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        }
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(network, capabilities); it.onBlockedStatusChanged(network, false) }
    }

    /** Delivers an FCM intent to the app's messaging service, as the system does. */
    private fun deliver(vararg data: Pair<String, String>) {
        val extras = Bundle().apply { data.forEach { putString(it.first, it.second) } }
        Robolectric.buildService(FirebaseNotificationsService::class.java, Intent().putExtras(extras)).create().startCommand(0, 1)
    }

    @Test
    fun pushMessageIsShownAndItsReleaseKept() {
        startWorkManager()
        deliver("document_id" to "issue-7", "document_title" to "Weekly", "notification_title" to "New issue of Weekly",
            "profile_id" to "42", "released_at_ms" to "1700000000000")
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val releases = AppContainer.instance.documentsRepository
        assertTrue(Screens.runUntil { online(); notifications.allNotifications.isNotEmpty() && releases.getMagazineReleases(42).isNotEmpty() })
        assertEquals("New issue of Weekly", notifications.allNotifications.single().extras.getString(Notification.EXTRA_TITLE))
        assertEquals("drawable", app.resources.getResourceTypeName(notifications.allNotifications.single().smallIcon.resId))
        assertEquals(listOf(MagazineRelease("issue-7", 1700000000000)), releases.getMagazineReleases(42))
    }

    @Test
    fun twoPushMessagesWhileOfflineAreBothShownAndKept() {
        startWorkManager()
        deliver("document_id" to "issue-7", "document_title" to "Weekly", "notification_title" to "New issue of Weekly",
            "profile_id" to "42", "released_at_ms" to "1700000000000")
        deliver("document_id" to "issue-8", "document_title" to "Daily", "notification_title" to "New issue of Daily",
            "profile_id" to "42", "released_at_ms" to "1700000100000")
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val releases = AppContainer.instance.documentsRepository
        assertTrue(Screens.runUntil { online(); notifications.allNotifications.size == 2 && releases.getMagazineReleases(42).size == 2 })
        assertEquals(setOf("New issue of Weekly", "New issue of Daily"),
            notifications.allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }.toSet())
    }

    @Test
    fun newPushTokenIsSentWithTheProfileSelection() {
        val email = "push-token@example.com"
        AppTestRunner.backend.store.run { account(email) ?: createAccount(email, "secret-pass1") }.profiles.forEach { it.pushNotification = true }
        signIn(email)
        startWorkManager()
        val users = AppContainer.instance.userRepository
        val tokenWork = { WorkManager.getInstance(app).getWorkInfosByTag("UpdatePushTokenWorkerTag").get() }
        deliver(FirebaseMessagingService.EXTRA_TOKEN to "token-1")
        assertTrue(Screens.runUntil { online(); tokenWork().singleOrNull()?.state == WorkInfo.State.SUCCEEDED })
        assertEquals(1, received("user_profile_select").count { it["push_token"]?.asString == "token-1" })
        assertTrue(users.isPushTokenSynced())
        assertEquals("token-1", users.token)
        // The same token again, already synced: the worker ends at once without sending it.
        deliver(FirebaseMessagingService.EXTRA_TOKEN to "token-1")
        assertTrue(Screens.runUntil { online(); tokenWork().count { it.state == WorkInfo.State.SUCCEEDED } == 2 })
        assertEquals(1, received("user_profile_select").count { it["push_token"]?.asString == "token-1" })
    }

    @Test
    fun blockedMainThreadIsReportedAndUploaded() {
        val anr = ActivityManager.ProcessErrorStateInfo().apply {
            condition = ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING
            uid = Process.myUid()
            shortMsg = "Input dispatching timed out"
        }
        NotRespondingActivityManager.errorStates = listOf(anr)
        // The main thread (this test) stays blocked in the app's process while the watchdog polls.
        val saved = Screens.runUntil(20_000) { CrashUtils.listAnrReportFiles().any { AnrReport.load(it).isValid() } }
        NotRespondingActivityManager.errorStates = null
        Thread.sleep(600) // a poll still running when the state cleared ends
        assertTrue(saved)
        AnrReportUploader.sendReports()
        assertTrue(FirebaseCrashlytics.getInstance().logs.any { it.startsWith("anr_reports: ") && "Input dispatching timed out" in it })
        assertTrue(CrashUtils.listAnrReportFiles().isEmpty())
    }

    @Test
    fun reportsBeyondTheFiveSentAreKeptForTheNextUpload() {
        repeat(6) {
            AnrReport.build("Input dispatching timed out", "main stack $it").save()
            AnrReport.build(IllegalStateException("crash $it"), AnrReport.ReportType.CrashReport).save()
            Thread.sleep(2)
        }
        AnrReportUploader.sendReports()
        ReportSettings.init(app)
        // the oldest of each kind is left for the next upload
        assertEquals("main stack 0", AnrReport.load(CrashUtils.listAnrReportFiles().single()).stackTrace)
        assertEquals("java.lang.IllegalStateException: crash 0", AnrReport.load(CrashUtils.listReportFiles().single()).cause)
    }

    @Test
    fun crashIsRecordedAndUploadedOnNextStart() {
        val crash = IllegalStateException("reader crashed")
        Thread { throw crash }.apply { start(); join() }
        val crashlytics = FirebaseCrashlytics.getInstance()
        assertTrue(crash in crashlytics.recordedExceptions)
        assertEquals(1, CrashUtils.listReportFiles().size)
        ReportSettings.init(app)
        assertTrue(crashlytics.logs.any { it.startsWith("crash_reports: ") && "reader crashed" in it })
        assertTrue(CrashUtils.listReportFiles().isEmpty())
    }
}
