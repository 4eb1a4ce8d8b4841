/*
 * Gson-mapped flag saying whether a payment is required.
 */
package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName

data class PaymentProcess(
    @SerializedName("payment_required")
    val paymentRequired: Boolean
)
