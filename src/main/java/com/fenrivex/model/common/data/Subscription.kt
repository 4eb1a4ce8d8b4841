/*
 * Gson-mapped subscription record, where planId and currentTermEnd also accept the underscored
 * JSON keys, so either spelling fills the same field.
 */
package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName

data class Subscription(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("status") val status: String,
    @SerializedName(value = "planid", alternate = ["plan_id"]) val planId: String,
    @SerializedName("startdate") val startDate: String,
    @SerializedName(value = "currenttermend", alternate = ["current_term_end"]) val currentTermEnd: String,
    @SerializedName("payment_method") val paymentMethod: String,
)
