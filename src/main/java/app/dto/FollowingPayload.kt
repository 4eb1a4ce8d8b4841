package app.dto

import e6.c_2

/**
 * The private constructor means instances come only from follow and unfollow. Both set the
 * timestamp to the current epoch milliseconds at creation. The nullable publicationGroupId is
 * always non-null here.
 */
internal data class FollowingPayload private constructor(
    @c_2("profile_id")
    private val profileId: Long,
    @c_2("timestamp")
    private val timestamp: Long,
    @c_2("type")
    private val type: String,
    @c_2("publication_group_id")
    private val publicationGroupId: Long?
) {
    companion object Factory {
        fun follow(publicationGroupId: Long, profileId: Long) = FollowingPayload(
            profileId = profileId,
            timestamp = System.currentTimeMillis(),
            type = "publication_group_follow",
            publicationGroupId = publicationGroupId
        )

        /**
         * This is the same shape as follow, with only the type string differing.
         */
        fun unfollow(publicationGroupId: Long, profileId: Long) = FollowingPayload(
            profileId = profileId,
            timestamp = System.currentTimeMillis(),
            type = "publication_group_unfollow",
            publicationGroupId = publicationGroupId
        )
    }
}
