/*
 * Builds the mutable parameter maps attached to reader and page-view events. Per-event extensions
 * create a starting map: page only, page and duration, duration only, or empty. The builders
 * addDocumentParams, addDocumentParamsWithToken and addTypeParam then change that same map in
 * place and return it, so calls can be chained. Each per-event extension returns a new map, so
 * callers can extend it without touching another event's parameters.
 */
package analytics.events

/**
 * Shared by the single-page extensions; for example, page 7 gives {page=7}.
 */
private fun pageParams(page: Int): MutableMap<String, Any> = mutableMapOf<String, Any>("page" to page)

fun ReaderEvent.PlayerScrollModeJump.toPageParams(): MutableMap<String, Any> = page.let(::pageParams)

fun MutableMap<String, Any>.addDocumentParams(
    documentHash: String,
    profileId: Long,
    timestamp: Long,
): MutableMap<String, Any> = apply {
    put("document_hash", documentHash)
    // A negative profile id leaves profile_id out rather than sending it, so -1 adds only
    // document_hash and timestamp.
    if (profileId >= 0) put("profile_id", profileId)
    put("timestamp", timestamp)
}

fun MutableMap<String, Any>.addDocumentParamsWithToken(
    documentHash: String,
    profileId: Long,
    timestamp: Long,
    deviceToken: String
): MutableMap<String, Any> = apply {
    // Runs the document builder first, then adds device_token; put overwrites any key already
    // present in the map.
    addDocumentParams(documentHash, profileId, timestamp)
    put("device_token", deviceToken)
}

/**
 * Replaces any earlier type value and returns the same map for chaining.
 */
fun MutableMap<String, Any>.addTypeParam(type: String): MutableMap<String, Any> = apply {
    put("type", type)
}

/**
 * Both values come from the event itself; for example, page 3 with pageTimeSpent 1500 gives
 * {page=3, duration=1500}.
 */
fun PageViewEvent.toPageAndDurationParams(): MutableMap<String, Any> =
    mutableMapOf<String, Any>("page" to currentPage, "duration" to pageTimeSpent)

fun ReaderEvent.BookmarkAdd.toPageParams(): MutableMap<String, Any> = page.let(::pageParams)

fun ReaderEvent.BookmarkRemove.toPageParams(): MutableMap<String, Any> = page.let(::pageParams)

fun ReaderEvent.BookmarkSelect.toPageParams(): MutableMap<String, Any> = page.let(::pageParams)

/**
 * Page and duration come from the arguments, not from fields of the event.
 */
fun ReaderEvent.DocumentClose.toPageDurationParams(page: Int, totalTimeSpent: Long): MutableMap<String, Any> =
    mutableMapOf<String, Any>("page" to page, "duration" to totalTimeSpent)

/**
 * Download events start from an empty map, which the builders above can fill.
 */
fun ReaderEvent.DownloadCancel.newEmptyParams(): MutableMap<String, Any> = mutableMapOf<String, Any>()

fun ReaderEvent.DownloadCancelConfirm.newEmptyParams(): MutableMap<String, Any> = mutableMapOf<String, Any>()

fun ReaderEvent.DownloadCancelPress.newEmptyParams(): MutableMap<String, Any> = mutableMapOf<String, Any>()

fun ReaderEvent.DownloadCancelReject.newEmptyParams(): MutableMap<String, Any> = mutableMapOf<String, Any>()

fun ReaderEvent.DownloadDeleteConfirm.newEmptyParams(): MutableMap<String, Any> = mutableMapOf<String, Any>()

fun ReaderEvent.DownloadDeletePress.newEmptyParams(): MutableMap<String, Any> = mutableMapOf<String, Any>()

fun ReaderEvent.DownloadDeleteReject.newEmptyParams(): MutableMap<String, Any> = mutableMapOf<String, Any>()

fun ReaderEvent.DownloadRemove.newEmptyParams(): MutableMap<String, Any> = mutableMapOf<String, Any>()

fun ReaderEvent.DownloadRemoveOutdated.newEmptyParams(): MutableMap<String, Any> = mutableMapOf<String, Any>()

fun ReaderEvent.DownloadStart.newEmptyParams(): MutableMap<String, Any> = mutableMapOf<String, Any>()

fun ReaderEvent.DownloadStop.newEmptyParams(): MutableMap<String, Any> = mutableMapOf<String, Any>()

/**
 * Only duration is recorded, with no page entry.
 */
fun ReaderEvent.LastPageClose.toDurationParams(totalTimeSpent: Long): MutableMap<String, Any> {
    return mutableMapOf<String, Any>(
        "duration" to totalTimeSpent
    )
}

fun ReaderEvent.LastPageOpen.toPageParams(): MutableMap<String, Any> = page.let(::pageParams)

fun ReaderEvent.DocumentOpen.toPageParams(): MutableMap<String, Any> = page.let(::pageParams)

fun ReaderEvent.PageChange.toPageParams(): MutableMap<String, Any> = page.let(::pageParams)

fun ReaderEvent.PlayerOptionPageDouble.toPageParams(): MutableMap<String, Any> = page.let(::pageParams)

fun ReaderEvent.PlayerOptionPageSingle.toPageParams(): MutableMap<String, Any> = page.let(::pageParams)

fun ReaderEvent.PlayerScrollDirectionHorizontal.toPageParams(): MutableMap<String, Any> = page.let(::pageParams)

fun ReaderEvent.PlayerScrollDirectionVertical.toPageParams(): MutableMap<String, Any> = page.let(::pageParams)

fun ReaderEvent.PlayerScrollModeContinuous.toPageParams(): MutableMap<String, Any> = page.let(::pageParams)
