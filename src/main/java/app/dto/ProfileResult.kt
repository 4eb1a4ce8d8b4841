package app.dto

import com.fenrivex.model.common.data.Avatar
import com.fenrivex.model.common.data.Language
import com.fenrivex.model.common.data.Location
import serial.JsonKey

/**
 * Every field is nullable with a null default, so a response missing any key still maps; toProfile
 * supplies the fallbacks. The "default" key maps to isDefault.
 */
data class ProfileResult(
    @JsonKey("id") var id: Long? = null,
    @JsonKey("name") var name: String? = null,
    @JsonKey("push_notification") var pushNotification: Boolean? = null,
    @JsonKey("email_notification") var emailNotification: Boolean? = null,
    @JsonKey("email") var email: String? = null,
    @JsonKey("email_verified_at") var emailVerifiedAt: String? = null,
    @JsonKey("gender") var gender: String? = null,
    @JsonKey("birth_year") var birthYear: String? = null,
    @JsonKey("language") var language: Language? = null,
    @JsonKey("avatar") var avatar: Avatar? = null,
    @JsonKey("is_active") var isActive: Boolean? = null,
    @JsonKey("default") var isDefault: Boolean? = null,
    @JsonKey("locations") var locations: List<Location>? = null,
    @JsonKey("badge") var badge: BadgeResult? = null
)
