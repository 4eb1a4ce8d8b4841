/*
 * Carries the five UTM campaign parameters that Gson maps from utm_* JSON keys; each one is
 * nullable.
 */
package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName

data class InstallationReferralInfo(
    @SerializedName("utm_source")
    val utmSource: String?,
    @SerializedName("utm_medium")
    val utmMedium: String?,
    @SerializedName("utm_campaign")
    val utmCampaign: String?,
    @SerializedName("utm_term")
    val utmTerm: String?,
    @SerializedName("utm_content")
    val utmContent: String?
)
