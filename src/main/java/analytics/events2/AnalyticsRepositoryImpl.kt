/*
 * Stores analytics events through a DAO and sends device registration and payloads through the API
 * provider's hiddenTitles service. The reactive methods subscribe on the IO scheduler and turn
 * network replies into Completables with toCompletable and the shared Gson. saveEvents and
 * deleteEvents block the caller instead.
 */
package analytics.events2

import app.documents.dao.AnalyticsDao
import app.documents.dao.AnalyticsEventEntity
import app.dto.ApiProvider
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import unnamed.toCompletable

class AnalyticsRepositoryImpl(
    private val api: ApiProvider,
    private val gson: Gson,
    private val analyticsEventsDao: AnalyticsDao,
) : AnalyticsRepository {

    /**
     * Each track string is parsed into a JSON object, so a track holding the text {"id":1} gives a
     * body with device_token and tracks [{"id":1}]; unparsable track text makes fromJson throw.
     */
    private fun buildRegistrationBody(gson: Gson, deviceToken: String, tracks: List<String>): JsonObject = JsonObject().apply {
        val arr = JsonArray()
        tracks
            .map<String, JsonObject> { gson.fromJson(it, JsonObject::class.java) }
            .forEach(arr::add)

        add("device_token", JsonPrimitive(deviceToken))
        add("tracks", arr)
    }

    override fun logEvent(event: AnalyticsEventEntity) {
        // The Disposable is dropped, so callers cannot wait for the insert on the IO thread or see
        // whether it failed.
        Completable.fromAction { analyticsEventsDao.insert(event) }.subscribeOn(Schedulers.io()).subscribe()
    }


    /**
     * The body is built when this method is called, before subscription, so a bad track throws
     * here instead of erroring the Completable.
     */
    override fun registerDevice(deviceToken: String, tracks: List<String>): Completable =
        api.hiddenTitles
            .registerDevice(buildRegistrationBody(gson, deviceToken, tracks))
            .subscribeOn(Schedulers.io())
            .toCompletable(gson)


    override fun sendPayload(payload: String): Completable =
        api.hiddenTitles
            .sendPayload(payload)
            .subscribeOn(Schedulers.io())
            .toCompletable(gson)

    override fun loadEvents(userId: Long): Single<List<AnalyticsEventEntity>> =
        analyticsEventsDao.observeEventsByUser(userId).subscribeOn(Schedulers.io())

    /**
     * onErrorComplete hides any failure of clear, so subscribers always see completion.
     */
    override fun clearEvents(): Completable = Completable.fromAction { analyticsEventsDao.clear() }.subscribeOn(Schedulers.io()).onErrorComplete()

    /**
     * Calls the DAO directly on the caller's thread, unlike logEvent and clearEvents, which wrap
     * the DAO call in Completable.fromAction.
     */
    override fun saveEvents(events: List<AnalyticsEventEntity>) {
        analyticsEventsDao.insertAll(events)
    }

    /**
     * Like saveEvents, runs on the caller's thread.
     */
    override fun deleteEvents(events: List<AnalyticsEventEntity>) {
        analyticsEventsDao.deleteAll(events)
    }
}
