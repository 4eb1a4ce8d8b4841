/*
 * Copies a PlanDetails' fields into SubscriptionDetails, while price and originalJson come from
 * the caller and default to empty strings.
 */
package com.fenrivex.model.common.data

fun PlanDetails.toSubscriptionDetails(price: String = "", originalJson: String = ""): SubscriptionDetails =
    SubscriptionDetails(
        description = this.description,
        price = price,
        productId = this.productId,
        periodUnit = this.periodUnit,
        information = this.information,
        originalJson = originalJson,
    )
