/*
 * Purchase record used by the expiry check and payload mapping.
 */
package com.fenrivex.model.common.data

data class PurchaseDetails(
    val purchaseToken: String,
    val purchaseTime: Long,
    val planId: String,
    val orderId: String,
    val packageName: String
)
