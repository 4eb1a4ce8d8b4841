/*
 * Gson model of one limited-edition entry tying a group to a profile; expiresAt stays an unparsed
 * string.
 */
package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName

data class UserLimitedEdition(
    @field:SerializedName("group_id")
    val groupId: Long,
    @field:SerializedName("profile_id")
    val profileId: Long,
    @field:SerializedName("expiresAt")
    val expiresAt: String,
)
