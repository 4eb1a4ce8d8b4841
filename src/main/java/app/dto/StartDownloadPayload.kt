/*
 * Builds the Gson-serialized event for the start of a document download, identified by document
 * hash and device token and stamped with the current time.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class StartDownloadPayload private constructor(
    @SerializedName("type")
    private val type: String,
    @SerializedName("document_hash")
    private val documentHash: String,
    @SerializedName("profile_id")
    private val profileId: Long?,
    @SerializedName("device_token")
    private val deviceToken: String,
    @SerializedName("timestamp")
    private val timestamp: Long
) {
    companion object Factory {
        fun create(
            documentHash: String,
            profileId: Long?,
            deviceToken: String
        ) = StartDownloadPayload(
            type = "document_download_start",
            documentHash = documentHash,
            profileId = profileId,
            deviceToken = deviceToken,
            timestamp = System.currentTimeMillis()
        )
    }
}
