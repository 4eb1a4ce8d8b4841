/*
 * Builds Gson-serialized bodies that record a profile hiding a publication group or making it
 * visible again, each stamped with the current time.
 */
package app.dto

import com.google.gson.annotations.SerializedName

/**
 * Unlike in FollowingPayload, the group id here is non-null.
 */
data class HiddenTitlePayload private constructor(
    @SerializedName("profile_id")
    private val profileId: Long,
    @SerializedName("timestamp")
    private val timestamp: Long,
    @SerializedName("type")
    private val type: String,
    @SerializedName("publication_group_id")
    private val publicationGroupId: Long
) {
    companion object Factory {
        /**
         * The timestamp is read in epoch milliseconds when the factory runs.
         */
        fun hide(publicationGroupId: Long, profileId: Long) = HiddenTitlePayload(
            profileId = profileId,
            timestamp = System.currentTimeMillis(),
            type = "publication_group_hide",
            publicationGroupId = publicationGroupId
        )

        fun makeVisible(publicationGroupId: Long, profileId: Long) = HiddenTitlePayload(
            profileId = profileId,
            timestamp = System.currentTimeMillis(),
            type = "publication_group_visible",
            publicationGroupId = publicationGroupId
        )
    }
}
