/*
 * Checks analytics end to end: one event handed to the live tracker, and two events stored offline
 * and then sent by the offline sync interactor. Each test judges the result by what the backend
 * recorded under the event type. Events are matched by their document hash, so events from other
 * tests do not count.
 */
package screens

import analytics.events.AnalyticsEvent
import app.documents.dao.AnalyticsEventEntity
import com.fenrivex.AppContainer
import com.fenrivex.goOnline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppTestRunner

/** Analytics events through the app's tracker and offline sync, as the backend's users/track endpoints receive them. */
@RunWith(AppTestRunner::class)
class AnalyticsTest {

    @Test
    fun screenEventIsSentToTrack() {
        signIn("analytics@example.com")
        val profileId = AppContainer.instance.userRepository.currentProfile.id
        // The event is handed over only after going online, so the test expects it to reach the
        // backend directly rather than being stored.
        goOnline()
        AppContainer.instance.analytics.handle(AnalyticsEvent.PushNotificationOpenEvent("issue-hash-1", profileId))
        // Sending is asynchronous, so this polls until an event with this hash arrives; the next
        // line then requires exactly one such event.
        assertTrue(Screens.runUntil { received("push_notification_open").any { it["document_hash"].asString == "issue-hash-1" } })
        val event = received("push_notification_open").single { it["document_hash"].asString == "issue-hash-1" }
        assertEquals(profileId, event["profile_id"].asLong)
    }

    @Test
    fun queuedEventsAreSentAsOneBatch() {
        signIn("analytics-offline@example.com")
        val app = AppContainer.instance
        val user = app.userRepository.user
        val profileId = app.userRepository.currentProfile.id
        (1..2).forEach { n ->
            app.analyticsRepository.logEvent(AnalyticsEventEntity(0, "push_notification_open", user.id, profileId, n.toLong(),
                """{"type":"push_notification_open","document_hash":"offline-$n","profile_id":$profileId}"""))
        }
        // The loop does not wait for logEvent, so this waits until both rows can be loaded before
        // the sync runs.
        Screens.runUntil { app.analyticsRepository.loadEvents(user.id).blockingGet().size == 2 }
        // The sync returns 1 for the two stored events, which are sent together as one batch.
        assertEquals(1, app.syncOfflineAnalyticsInteractor.syncOfflineAnalytics(user).blockingGet())
        val sent = received("push_notification_open").filter { it["document_hash"].asString.startsWith("offline-") }
        assertEquals(listOf("offline-1", "offline-2"), sent.map { it["document_hash"].asString })
        // Events that were sent are removed from the local store.
        assertTrue(app.analyticsRepository.loadEvents(user.id).blockingGet().isEmpty())
    }
}
