/*
 * Builds Gson-serialized bodies that record a profile following or unfollowing a publication
 * group, each stamped with the current time.
 */
package app.dto

import com.google.gson.annotations.SerializedName

/**
 * The private constructor makes callers use the factory functions below, which set type and
 * timestamp.
 */
data class FollowingPayload private constructor(
    @SerializedName("profile_id")
    private val profileId: Long,
    @SerializedName("timestamp")
    private val timestamp: Long,
    @SerializedName("type")
    private val type: String,
    @SerializedName("publication_group_id")
    private val publicationGroupId: Long?
) {
    companion object Factory {
        /**
         * The timestamp is read from the clock, in epoch milliseconds, when this factory runs.
         */
        fun follow(publicationGroupId: Long, profileId: Long) = FollowingPayload(
            profileId = profileId,
            timestamp = System.currentTimeMillis(),
            type = "publication_group_follow",
            publicationGroupId = publicationGroupId
        )

        fun unfollow(publicationGroupId: Long, profileId: Long) = FollowingPayload(
            profileId = profileId,
            timestamp = System.currentTimeMillis(),
            type = "publication_group_unfollow",
            publicationGroupId = publicationGroupId
        )
    }
}
