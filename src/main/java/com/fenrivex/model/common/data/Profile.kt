/*
 * Maps a profile's JSON, keyed in snake_case, onto a Kotlin object whose language, avatar,
 * locations and badge are nested types filled in by the same Gson pass.
 */
package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName

data class Profile(
    @SerializedName("id")
    var id: Long,
    @SerializedName("name")
    var name: String,
    @SerializedName("push_notification")
    var pushNotification: Boolean,
    @SerializedName("email_notification")
    var emailNotification: Boolean,
    @SerializedName("email")
    var email: String?,
    @SerializedName("email_verified_at")
    val emailVerifiedAt: String?,
    @SerializedName("gender")
    var gender: String?,
    @SerializedName("birth_year")
    var birthYear: String?,
    @SerializedName("language")
    var language: Language?,
    @SerializedName("avatar")
    var avatar: Avatar?,
    @SerializedName("is_active")
    var isActive: Boolean,
    @SerializedName("default")
    val isDefault: Boolean,
    @SerializedName("locations")
    var locations: List<Location>,
    @SerializedName("badge")
    val badge: Badge?
)
