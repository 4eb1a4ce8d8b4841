/*
 * Checks a purchase's age and renames its fields into a VerifyPurchasePayload.
 */
@file:JvmName("PurchaseDetailsKt")

package com.fenrivex.model.common.data

import app.dto.VerifyPurchasePayload

/**
 * 86,400,000 ms per day times 3L gives 259,200,000 ms, three days, as a Long.
 */
private const val PURCHASE_EXPIRATION_DURATION = 1000 * 60 * 60 * 24 * 3L

/**
 * A future purchaseTime gives a negative age, so it is not expired.
 */
fun PurchaseDetails.isExpired(): Boolean {
    return System.currentTimeMillis() - purchaseTime > PURCHASE_EXPIRATION_DURATION
}

fun PurchaseDetails.mapToVerifyPurchasePayload(): VerifyPurchasePayload {
    return VerifyPurchasePayload(
        transactionReceipt = purchaseToken,
        transactionDate = purchaseTime,
        productId = planId,
        transactionId = orderId,
        packageName = packageName
    )
}
