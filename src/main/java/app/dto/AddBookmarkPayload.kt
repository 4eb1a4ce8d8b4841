/*
 * Builds the JSON body for adding a bookmark to a page of a document. The private constructor
 * means callers must go through create. create sets the type tag to a fixed string and stamps the
 * current epoch-millisecond time, so build the payload just before sending it.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class AddBookmarkPayload private constructor(
    @SerializedName("type") val type: String,
    @SerializedName("page") val page: Int,
    @SerializedName("document_hash") val documentHash: String,
    @SerializedName("profile_id") val profileId: Long?,
    @SerializedName("timestamp") val timestamp: Long,
) {
    companion object BookmarkPayloadFactory {
        /**
         * profileId is passed through unchanged, including when it is null.
         */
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
