/*
 * Converts a nullable PlanResult into a Plan, replacing each null with 0, "" or an empty list, so
 * a missing id gives 0.
 */
@file:JvmName("PlanKt")

package com.fenrivex.model.common.data

import app.dto.PlanResult

fun PlanResult.mapToPlan() = Plan(
    id = this.id ?: 0,
    planId = this.planId ?: "",
    name = this.name ?: "",
    description = this.description ?: emptyList(),
    price = this.price ?: 0,
    currencyCode = this.currencyCode ?: "",
    details = this.details ?: emptyList()
)
