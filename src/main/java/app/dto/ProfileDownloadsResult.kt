/*
 * Gson reads a profile with its settings and download groups into this class, and
 * toProfileDownloads maps it into a model.
 */
package app.dto

import com.google.gson.annotations.SerializedName
import com.fenrivex.model.common.data.Avatar
import com.fenrivex.model.common.data.Language

/**
 * isDefault reads the JSON key "default". language and avatar are read straight into model types,
 * not result classes, and birthYear comes in as a string.
 */
data class ProfileDownloadsResult(
    @SerializedName("id") var id: Long?,
    @SerializedName("name") var name: String?,
    @SerializedName("push_notification") var pushNotification: Boolean?,
    @SerializedName("email_notification") var emailNotification: Boolean?,
    @SerializedName("email") var email: String?,
    @SerializedName("gender") var gender: String?,
    @SerializedName("birth_year") var birthYear: String?,
    @SerializedName("language") var language: Language?,
    @SerializedName("avatar") var avatar: Avatar?,
    @SerializedName("is_active") var isActive: Boolean?,
    @SerializedName("default") var isDefault: Boolean?,
    @SerializedName("groups") var groups: List<GroupDownloadsResult>?
)
