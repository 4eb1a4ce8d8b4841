package app.dto

import e6.c_2

/**
 * Instances come only from create. It fixes the type string and stamps the current epoch
 * milliseconds.
 */
internal data class StartDownloadPayload private constructor(
    @c_2("type")
    private val type: String,
    @c_2("document_hash")
    private val documentHash: String,
    @c_2("profile_id")
    private val profileId: Long?,
    @c_2("device_token")
    private val deviceToken: String,
    @c_2("timestamp")
    private val timestamp: Long
) {
    companion object Factory {
        /**
         * profileId may be null, while documentHash and deviceToken are required.
         */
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
