/*
 * Plain data class pairing plan text fields with a price and raw JSON.
 */
package com.fenrivex.model.common.data

data class SubscriptionDetails(
    val description: List<String>,
    val price: String,
    val productId: String,
    val periodUnit: String,
    val information: String,
    val originalJson: String,
)
