package app.dto

import serial.JsonKey

/**
 * The private constructor forces use of create(), which fixes the type tag and stamps current
 * epoch milliseconds.
 */
data class RemoveBookmarkPayload private constructor(
	@JsonKey("type") val type: String,
	@JsonKey("page") val page: Int,
	@JsonKey("document_hash") val documentHash: String,
	@JsonKey("profile_id") val profileId: Long?,
	@JsonKey("timestamp") val timestamp: Long
) {
	companion object {
		fun create(page: Int, documentHash: String, profileId: Long?): RemoveBookmarkPayload =
			RemoveBookmarkPayload(
				type = "document_bookmark_remove",
				page = page,
				documentHash = documentHash,
				profileId = profileId,
				timestamp = System.currentTimeMillis()
			)
	}
}
