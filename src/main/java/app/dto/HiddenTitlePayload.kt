package app.dto

import e6.c_2

/**
 * The private constructor means instances come only from hide and makeVisible, each stamped with
 * current epoch milliseconds. Unlike FollowingPayload, publicationGroupId is non-null.
 */
internal data class HiddenTitlePayload private constructor(
    @c_2("profile_id")
    private val profileId: Long,
    @c_2("timestamp")
    private val timestamp: Long,
    @c_2("type")
    private val type: String,
    @c_2("publication_group_id")
    private val publicationGroupId: Long
) {
    companion object Factory {
        fun hide(publicationGroupId: Long, profileId: Long) = HiddenTitlePayload(
            profileId = profileId,
            timestamp = System.currentTimeMillis(),
            type = "publication_group_hide",
            publicationGroupId = publicationGroupId
        )

        /**
         * This reverses hide and differs from it only in the type string.
         */
        fun makeVisible(publicationGroupId: Long, profileId: Long) = HiddenTitlePayload(
            profileId = profileId,
            timestamp = System.currentTimeMillis(),
            type = "publication_group_visible",
            publicationGroupId = publicationGroupId
        )
    }
}
