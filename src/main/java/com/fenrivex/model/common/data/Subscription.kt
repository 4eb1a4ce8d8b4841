package com.fenrivex.model.common.data

import e6.c_2

/**
 * Every field is a non-null String; emptySubscription fills them all with empty strings.
 */
data class Subscription(
    @c_2("id") val id: String,
    @c_2("name") val name: String,
    @c_2("status") val status: String,
    @c_2(value = "planid", alternate = ["plan_id"]) val planId: String,
    @c_2("startdate") val startDate: String,
    @c_2(value = "currenttermend", alternate = ["current_term_end"]) val currentTermEnd: String,
    @c_2("payment_method") val paymentMethod: String,
)
