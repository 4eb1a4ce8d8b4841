/*
 * Holds a user's limited-edition grant for a group and profile and maps it to UserLimitedEdition.
 */
package app.dto

import com.fenrivex.model.common.data.UserLimitedEdition
import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable; toUserLimitedEdition fills defaults.
 */
data class UserLimitedEditionResult(
    @SerializedName("group_id") val groupId: Long?,
    @SerializedName("profile_id") val profileId: Long?,
    @SerializedName("expiresAt") val expiresAt: String?,
)

/**
 * Missing ids become -1 and a missing expiresAt becomes an empty string.
 */
fun UserLimitedEditionResult.toUserLimitedEdition(): UserLimitedEdition = UserLimitedEdition(
    groupId = groupId ?: -1,
    profileId = profileId ?: -1,
    expiresAt = expiresAt ?: "",
)
