package app.dto

import serial.SerialName

/**
 * The private constructor forces callers through create, which fixes the type string and stamps
 * the time.
 */
data class AddBookmarkPayload private constructor(
    @SerialName("type") val type: String,
    @SerialName("page") val page: Int,
    @SerialName("document_hash") val documentHash: String,
    @SerialName("profile_id") val profileId: Long?,
    @SerialName("timestamp") val timestamp: Long,
) {
    companion object BookmarkPayloadFactory {
        fun create(page: Int, documentHash: String, profileId: Long?): AddBookmarkPayload {
            return AddBookmarkPayload(
                type = "document_bookmark_add",
                page = page,
                documentHash = documentHash,
                profileId = profileId,
                timestamp = System.currentTimeMillis(),
            )
        }
    }
}
