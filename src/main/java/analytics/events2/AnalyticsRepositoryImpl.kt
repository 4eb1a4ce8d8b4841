package analytics.events2

import app.documents.dao.AnalyticsDao
import app.documents.dao.AnalyticsEventEntity
import app.dto.ApiProvider
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import z8.b_2
import z8.q_2

class AnalyticsRepositoryImpl(
    private val api: ApiProvider,
    private val gson: Gson,
    private val analyticsEventsDao: AnalyticsDao,
) : AnalyticsRepository {

    /**
     * Each track string is parsed as a JSON object and kept in order. Malformed JSON makes Gson
     * throw while the body is being built.
     */
    private fun buildRegistrationBody(gson: Gson, deviceToken: String, tracks: List<String>): JsonObject = JsonObject().apply {
        val arr = JsonArray()
        tracks
            .map<String, JsonObject> { gson.fromJson(it, JsonObject::class.java) }
            .forEach(arr::add)

        // device_token and tracks are the only two keys of the registration body.
        add("device_token", JsonPrimitive(deviceToken))
        add("tracks", arr)
    }

    override fun logEvent(event: AnalyticsEventEntity) {
        b_2.n { analyticsEventsDao.insert(event) }.w(X8.a_2.c()).s()
    }


    override fun registerDevice(deviceToken: String, tracks: List<String>): b_2 =
        api.getHiddenTitles()
            .registerDevice(buildRegistrationBody(gson, deviceToken, tracks))
            .t(X8.a_2.c())
            .toCompletable(gson)


    override fun sendPayload(payload: String): b_2 =
        api.getHiddenTitles()
            .sendPayload(payload)
            .t(X8.a_2.c())
            .toCompletable(gson)

    override fun loadEvents(userId: Long): q_2<List<AnalyticsEventEntity>> =
        analyticsEventsDao.observeEventsByUser(userId).t(X8.a_2.c())

    override fun clearEvents(): b_2 = b_2.n { analyticsEventsDao.clear() }.w(X8.a_2.c()).q()

    /**
     * Calls the DAO directly on the caller's thread, unlike logEvent and clearEvents, which wrap
     * the DAO call in b_2.n.
     */
    override fun saveEvents(events: List<AnalyticsEventEntity>) {
        analyticsEventsDao.insertAll(events)
    }
}
