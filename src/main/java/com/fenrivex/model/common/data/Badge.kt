package com.fenrivex.model.common.data

const val EXCLAMATION_BADGE = "exclamation"

/**
 * A null badge or a null type yields false instead of throwing.
 */
fun Badge?.isExclamationBadge() = this?.type == EXCLAMATION_BADGE
