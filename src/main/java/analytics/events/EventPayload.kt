package analytics.events

/**
 * Every call builds a new map, so no two results share state.
 */
private fun pageParams(page: Int): MutableMap<String, Any> = mutableMapOf<String, Any>("page" to page)

fun ReaderEvent.PlayerScrollModeJump.toPageParams(): Map<String, Any> = page.let(::pageParams)

/**
 * Mutates the receiver in place and returns it for chaining. Existing keys with these names are
 * overwritten. A negative profileId leaves out "profile_id".
 */
fun MutableMap<String, Any>.addDocumentParams(
    documentHash: String,
    profileId: Long,
    timestamp: Long,
): MutableMap<String, Any> = apply {
    put("document_hash", documentHash)
    if (profileId >= 0) put("profile_id", profileId)
    put("timestamp", timestamp)
}

/**
 * "device_token" is written after the document params, so it replaces any earlier value under that
 * key.
 */
fun MutableMap<String, Any>.addDocumentParamsWithToken(
    documentHash: String,
    profileId: Long,
    timestamp: Long,
    deviceToken: String
): MutableMap<String, Any> = apply {
    addDocumentParams(documentHash, profileId, timestamp)
    put("device_token", deviceToken)
}

fun MutableMap<String, Any>.addTypeParam(type: String): MutableMap<String, Any> = apply {
    put("type", type)
}

/**
 * "duration" takes pageTimeSpent unchanged, so it keeps whatever unit the event was built with.
 */
fun PageViewEvent.toPageAndDurationParams(): MutableMap<String, Any> =
    mutableMapOf<String, Any>("page" to currentPage, "duration" to pageTimeSpent)

fun ReaderEvent.BookmarkAdd.toPageParams(): Map<String, Any> = page.let(::pageParams)

fun ReaderEvent.BookmarkRemove.toPageParams(): Map<String, Any> = page.let(::pageParams)

fun ReaderEvent.BookmarkSelect.toPageParams(): Map<String, Any> = page.let(::pageParams)

/**
 * Page and duration come from the arguments, not from the event.
 */
fun ReaderEvent.DocumentClose.toPageDurationParams(page: Int, totalTimeSpent: Long): Map<String, Any> =
    mutableMapOf<String, Any>("page" to page, "duration" to totalTimeSpent)

/**
 * Each call returns a new empty map. The receiver contributes nothing to the payload.
 */
fun ReaderEvent.DownloadCancel.newEmptyParams(): Map<String, Any> = mutableMapOf<String, Any>()

fun ReaderEvent.DownloadCancelConfirm.newEmptyParams(): Map<String, Any> = mutableMapOf<String, Any>()

fun ReaderEvent.DownloadCancelPress.newEmptyParams(): Map<String, Any> = mutableMapOf<String, Any>()

fun ReaderEvent.DownloadCancelReject.newEmptyParams(): Map<String, Any> = mutableMapOf<String, Any>()

fun ReaderEvent.DownloadDeleteConfirm.newEmptyParams(): Map<String, Any> = mutableMapOf<String, Any>()

fun ReaderEvent.DownloadDeletePress.newEmptyParams(): Map<String, Any> = mutableMapOf<String, Any>()

fun ReaderEvent.DownloadDeleteReject.newEmptyParams(): Map<String, Any> = mutableMapOf<String, Any>()

fun ReaderEvent.DownloadRemove.newEmptyParams(): Map<String, Any> = mutableMapOf<String, Any>()

fun ReaderEvent.DownloadRemoveOutdated.newEmptyParams(): Map<String, Any> = mutableMapOf<String, Any>()

fun ReaderEvent.DownloadStart.newEmptyParams(): Map<String, Any> = mutableMapOf<String, Any>()

fun ReaderEvent.DownloadStop.newEmptyParams(): Map<String, Any> = mutableMapOf<String, Any>()

/**
 * Only "duration" is sent here, with no "page" key.
 */
fun ReaderEvent.LastPageClose.toDurationParams(totalTimeSpent: Long): Map<String, Any> {
    return mutableMapOf<String, Any>(
        "duration" to totalTimeSpent
    )
}

fun ReaderEvent.LastPageOpen.toPageParams(): Map<String, Any> = page.let(::pageParams)

fun ReaderEvent.DocumentOpen.toPageParams(): Map<String, Any> = page.let(::pageParams)

fun ReaderEvent.PageChange.toPageParams(): Map<String, Any> = page.let(::pageParams)

fun ReaderEvent.PlayerOptionPageDouble.toPageParams(): Map<String, Any> = page.let(::pageParams)

fun ReaderEvent.PlayerOptionPageSingle.toPageParams(): Map<String, Any> = page.let(::pageParams)

fun ReaderEvent.PlayerScrollDirectionHorizontal.toPageParams(): Map<String, Any> = page.let(::pageParams)

fun ReaderEvent.PlayerScrollDirectionVertical.toPageParams(): Map<String, Any> = page.let(::pageParams)

fun ReaderEvent.PlayerScrollModeContinuous.toPageParams(): Map<String, Any> = page.let(::pageParams)
