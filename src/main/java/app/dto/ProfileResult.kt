/*
 * Gson-parsed profile response in which every field is nullable with a null default, so an absent
 * JSON key leaves null for toProfile to replace. Language, avatar and locations parse straight
 * into model types, while badge stays a response type that needs its own conversion.
 */
package app.dto

import com.fenrivex.model.common.data.Avatar
import com.fenrivex.model.common.data.Language
import com.fenrivex.model.common.data.Location
import com.google.gson.annotations.SerializedName

/**
 * The JSON key default is read into isDefault, and is_active into isActive.
 */
data class ProfileResult(
    @SerializedName("id") var id: Long? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("push_notification") var pushNotification: Boolean? = null,
    @SerializedName("email_notification") var emailNotification: Boolean? = null,
    @SerializedName("email") var email: String? = null,
    @SerializedName("email_verified_at") var emailVerifiedAt: String? = null,
    @SerializedName("gender") var gender: String? = null,
    @SerializedName("birth_year") var birthYear: String? = null,
    @SerializedName("language") var language: Language? = null,
    @SerializedName("avatar") var avatar: Avatar? = null,
    @SerializedName("is_active") var isActive: Boolean? = null,
    @SerializedName("default") var isDefault: Boolean? = null,
    @SerializedName("locations") var locations: List<Location>? = null,
    @SerializedName("badge") var badge: BadgeResult? = null
)
