/*
 * Request body for removing a document bookmark. The private constructor forces creation through
 * create, which fixes the type tag and stamps the time.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class RemoveBookmarkPayload private constructor(
	@SerializedName("type") val type: String,
	@SerializedName("page") val page: Int,
	@SerializedName("document_hash") val documentHash: String,
	@SerializedName("profile_id") val profileId: Long?,
	@SerializedName("timestamp") val timestamp: Long
) {
	companion object {
		/**
		 * The timestamp is epoch milliseconds taken when create is called; profileId may be null.
		 */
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
