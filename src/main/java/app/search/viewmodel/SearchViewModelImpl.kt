/*
 * Holds search screen state in memory for presenters to read and observe. Search text, location
 * search text, availability and the two action streams sit in BehaviorProcessors, so late
 * subscribers get the newest value and getters read it back. Suggestions, locations, avatar,
 * position and pages are plain fields. Changing either text clears the cached list that depends on
 * it. Availability reaches the UI only once per new search, gated by isNewSearch.
 */
package app.search.viewmodel

import com.fenrivex.model.common.data.Avatar
import com.fenrivex.model.common.data.Location
import app.tracking.Optional
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.schedulers.Schedulers
import app.viewdata.ListPosition
import app.viewdata.defaultViewData

class SearchViewModelImpl : SearchViewModel {
    /**
     * A BehaviorProcessor keeps its last value, and the getters read it from value, falling back
     * to "" before any emission.
     */
    private val searchTextSubject: BehaviorProcessor<String> = BehaviorProcessor.create()
    private val locationSearchTextSubject: BehaviorProcessor<String> = BehaviorProcessor.create()
    private val availabilitySubject: BehaviorProcessor<Boolean> = BehaviorProcessor.create()
    /**
     * Required actions stay apart from actionRequests; clearing emits an empty Optional, so
     * subscribers see the reset instead of keeping the stale action.
     */
    private val requiredActionSubject: BehaviorProcessor<Optional<String?>> = BehaviorProcessor.create()

    /**
     * @see SearchViewModel.actionRequests
     */
    private var actionRequestSubject: BehaviorProcessor<Optional<String?>> = BehaviorProcessor.create()
    /**
     * With onBackpressureLatest, slow subscribers skip intermediate values and receive only the
     * newest one.
     */
    override val searchTextStream: Flowable<String> = searchTextSubject.onBackpressureLatest()
    override val locationSearchTextStream: Flowable<String> = locationSearchTextSubject.onBackpressureLatest()
    override val availabilityStream: Flowable<Boolean> = availabilitySubject.onBackpressureLatest()

    //---------------------------------
    // data
    private var suggestionsValue: List<String>? = null
    private var avatarValue: Avatar? = null
    private var locationValue: Location? = null
    private var locationsValue: List<Location>? = null
    private var positionValue: ListPosition = defaultViewData()
    /**
     * A repeated key overwrites the earlier position.
     */
    override val pages: MutableMap<Long, ListPosition> = HashMap()

    /**
     * @see SearchViewModel.setDocumentedId
     */
    private var documentedId: String? = null

    /**
     * True if a new search was started
     * False if the list refreshes normally
     */
    private var isNewSearch: Boolean = false

    /**
     * Update the newSearch flag
     */
    override fun setNewSearch(isNewSearch: Boolean) {
        this.isNewSearch = isNewSearch
    }

    /**
     * @see SearchViewModel.setDocumentedId
     */
    override fun setDocumentedId(documentedId: String?) {
        this.documentedId = documentedId
    }

    /**
     * @see SearchViewModel.actionRequests
     */
    override val actionRequests: Flowable<Optional<String?>>
        get() = actionRequestSubject.onBackpressureLatest()

    //---------------------------------
    // filter
    override fun setSearchText(text: String) {
        // The compare has to run before onNext, because afterwards the stored text already
        // matches. Example: with "ab" stored, setting "abc" drops the suggestions, while setting
        // "ab" again keeps them but still emits "ab".
        if (text != getSearchText()) {
            // if text has changed clear the suggestions
            clearSuggestions()
        }
        searchTextSubject.onNext(text)
    }

    override fun putPage(key: Long, value: ListPosition) {
        pages[key] = value
    }

    override fun setSuggestions(suggestions: List<String>) {
        suggestionsValue = suggestions
    }

    override fun clearPages() {
        pages.clear()
    }

    override fun clearPagesAsync(): Completable {
        // Nothing runs until the Completable is subscribed, and then it runs on the io scheduler;
        // onErrorComplete turns a thrown error into normal completion, so callers never see a
        // failure.
        return Completable.fromCallable {
            clearPages()
        }.subscribeOn(Schedulers.io()).onErrorComplete()
    }

    override fun clearSearchAsync(): Completable {
        return Completable.fromCallable {
            clearSearch()
        }.subscribeOn(Schedulers.io()).onErrorComplete()
    }

    override fun clearSearch() {
        // reset filter
        searchTextSubject.onNext("")
        clearSuggestions()
    }

    override fun clearAvatar() {
        avatarValue = null
    }

    /**
     * Example: after setNewSearch(true), updateAvailability(true) emits true and resets the flag;
     * a later updateAvailability(false) emits nothing until setNewSearch(true) is called again.
     */
    override fun updateAvailability(isAvailable: Boolean) {
        // we received availability for a new search
        if (isNewSearch) {
            setNewSearch(false)
            // new search set it into the ui
            availabilitySubject.onNext(isAvailable)
        }
    }

    override fun getLocationSearchText(): String {
        return locationSearchTextSubject.value ?: ""
    }

    override fun setLocationSearchText(text: String) {
        // Mirrors setSearchText: a changed location text drops the cached locations before the new
        // text is emitted.
        if (text != getLocationSearchText()) {
            // if text has changed clear the locations
            clearLocations()
        }
        locationSearchTextSubject.onNext(text)
    }

    override fun setLocation(location: Location) {
        this.locationValue = location
    }

    override val suggestions: List<String>?
        get() = suggestionsValue

    override fun clearLocations() {
        locationsValue = null
    }

    override fun getLocations(): List<Location>? {
        return locationsValue
    }

    override fun setPosition(position: ListPosition) {
        this.positionValue = position
    }

    override fun emitActionRequest(actionRequired: String?) {
        // Null is wrapped in Optional because a processor cannot emit null directly.
        actionRequestSubject.onNext(Optional(actionRequired))
    }

    override fun clearLocationSearchAsync(): Completable {
        return Completable.fromCallable {
            clearLocationSearch()
        }.subscribeOn(Schedulers.io()).onErrorComplete()
    }

    override fun setAvatar(avatar: Avatar) {
        avatarValue = avatar
    }

    override fun setLocations(locations: List<Location>) {
        locationsValue = locations
    }

    override fun getAvatar(): Avatar? {
        return avatarValue
    }

    override fun clearSuggestions() {
        suggestionsValue = null
    }

    override val requiredActions: Flowable<Optional<String?>>
        get() = requiredActionSubject.onBackpressureLatest()

    override fun clearRequiredAction() {
        requiredActionSubject.onNext(Optional(null))
    }

    override fun getLocation(): Location? {
        return locationValue
    }

    override fun setRequiredAction(actionRequired: String) {
        requiredActionSubject.onNext(Optional(actionRequired))
    }

    override fun clearLocation() {
        locationValue = null
    }

    override fun clearAvailability() {
        // This emits false directly, bypassing the isNewSearch gate and leaving the flag
        // unchanged.
        availabilitySubject.onNext(false)
    }

    override fun resetPosition() {
        positionValue = defaultViewData()
    }

    override fun getPosition(): ListPosition {
        return positionValue
    }

    override fun getSearchText(): String {
        // Never returns null even though the interface allows it; an empty string stands for no
        // text.
        return searchTextSubject.value ?: ""
    }

    override fun clearLocationSearch() {
        // Emits "" and drops the locations every time, unlike setLocationSearchText, which drops
        // them only when the text changes.
        locationSearchTextSubject.onNext("")
        clearLocations()
    }
}
