package app.search.viewmodel

import com.fenrivex.model.common.data.Avatar
import com.fenrivex.model.common.data.Location
import app.tracking.Optional
import io.reactivex.Completable
import io.reactivex.Flowable
import app.viewdata.ListPosition

/**
 * Holds search text, location text, suggestions, avatar, locations and list positions; text,
 * availability and actions are also exposed as streams.
 */
interface SearchViewModel {

    /**
     * The search text filter
     */
    fun setSearchText(text: String)

    /**
     * The last documented doc id
     */
    fun setDocumentedId(documentedId: String?)

    /**
     * Stream of the action requests emitted by emitActionRequest
     */
    val actionRequests: Flowable<Optional<String?>>
    /**
     * One position per key; putting an existing key replaces its earlier position.
     */
    fun putPage(key: Long, value: ListPosition)
    fun setSuggestions(suggestions: List<String>)
    fun clearPages()
    val pages: MutableMap<Long, ListPosition>
    val locationSearchTextStream: Flowable<String>
    /**
     * The async clears finish even if the clear throws, so callers get no error.
     */
    fun clearPagesAsync(): Completable
    fun clearSearchAsync(): Completable
    fun clearSearch()
    /**
     * Carries a value only when a new search was flagged via setNewSearch, or when availability is
     * cleared.
     */
    val availabilityStream: Flowable<Boolean>
    fun clearAvatar()

    /**
     * Emits the availability if a new search is pending
     */
    fun updateAvailability(isAvailable: Boolean)
    fun getLocationSearchText(): String
    fun setLocationSearchText(text: String)
    fun setLocation(location: Location)
    val suggestions: List<String>?
    fun clearLocations()
    fun getLocations(): List<Location>?
    fun setPosition(position: ListPosition)
    fun emitActionRequest(actionRequired: String?)
    fun clearLocationSearchAsync(): Completable
    fun setAvatar(avatar: Avatar)
    fun setLocations(locations: List<Location>)
    fun getAvatar(): Avatar?
    val searchTextStream: Flowable<String>
    fun clearSuggestions()
    /**
     * A cleared action arrives as an empty Optional; the stream itself keeps going.
     */
    val requiredActions: Flowable<Optional<String?>>
    fun clearRequiredAction()
    fun getLocation(): Location?
    fun setRequiredAction(actionRequired: String)
    fun clearLocation()
    fun clearAvailability()
    fun resetPosition()
    fun getPosition(): ListPosition
    /**
     * Declared nullable, but the implementation returns "" before any text is set.
     */
    fun getSearchText(): String?
    fun clearLocationSearch()

    /**
     * The new flag is to update the search availability
     * if the new search shall be set to the UI
     * In case of a list refresh we do not want to
     * update the availability
     */
    fun setNewSearch(isNewSearch: Boolean)
}
