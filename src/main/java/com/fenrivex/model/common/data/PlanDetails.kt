/*
 * Gson-mapped per-product details of a plan; snake_case JSON keys map to camelCase fields, and
 * description holds several strings.
 */
package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName

data class PlanDetails(
    @SerializedName("product_id")
    val productId: String,
    @SerializedName("period_unit")
    val periodUnit: String,
    @SerializedName("description")
    val description: List<String>,
    @SerializedName("information")
    val information: String
)
