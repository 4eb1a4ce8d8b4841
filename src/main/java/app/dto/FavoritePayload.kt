/*
 * Builds the request body that adds or removes a favorite document for a profile. The constructor
 * is private, so instances come only from the two factory methods. Each one stamps the current
 * wall-clock time in epoch milliseconds and sets the type string.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class FavoritePayload private constructor(

        @SerializedName("profile_id")
        private val profileId: Long,

        @SerializedName("timestamp")
        private val timestamp: Long,

        @SerializedName("type")
        private val type: String,

        @SerializedName("document_hash")
        private val documentHash: String?

) {

    companion object {

        /**
         * The document hash is non-null here even though the field allows null.
         */
        fun newAdd(profileId: Long, documentHash: String): FavoritePayload = FavoritePayload(
                profileId = profileId,
                timestamp = System.currentTimeMillis(),
                type = "document_favorite_add",
                documentHash = documentHash
        )

        /**
         * Differs from newAdd only in the type string.
         */
        fun newRemove(profileId: Long, documentHash: String): FavoritePayload = FavoritePayload(
                profileId = profileId,
                timestamp = System.currentTimeMillis(),
                type = "document_favorite_remove",
                documentHash = documentHash
        )
    }
}
