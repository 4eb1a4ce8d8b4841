package app.dto

import com.google.gson.annotations.SerializedName

/**
 * Request body of the registration; the utm fields carry the install referral and may be null.
 */
data class UserRegisterPayload(
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String,
    @SerializedName("country") val country: String,
    @SerializedName("terms_confirmed") val termsConfirmed: Boolean,
    @SerializedName("utm_source") val utmSource: String?,
    @SerializedName("utm_medium") val utmMedium: String?,
    @SerializedName("utm_campaign") val utmCampaign: String?,
    @SerializedName("utm_term") val utmTerm: String?,
    @SerializedName("utm_content") val utmContent: String?,
)
