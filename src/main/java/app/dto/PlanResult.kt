package app.dto

import com.fenrivex.model.common.data.PlanDetails
import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable; mapToPlan fills defaults.
 */
data class PlanResult(
    @SerializedName("id") val id: Int?,
    @SerializedName("plan_id") val planId: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("description") val description: List<String>?,
    @SerializedName("price") val price: Int?,
    @SerializedName("currency_code") val currencyCode: String?,
    @SerializedName("details") val details: List<PlanDetails>?,
)
