/*
 * Gson-mapped email verification payload: a token string plus a numeric user id.
 */
package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName

data class EmailVerificationInfo(
    @SerializedName("token") val token: String,
    @SerializedName("user_id") val userId: Long,
)
