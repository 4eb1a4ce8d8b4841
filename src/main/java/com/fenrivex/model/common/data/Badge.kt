package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName

/**
 * A marker shown on a profile; type names its kind.
 */
data class Badge(
    @SerializedName("type") val type: String
)

const val EXCLAMATION_BADGE = "exclamation"

/**
 * A null badge or a null type yields false instead of throwing.
 */
fun Badge?.isExclamationBadge() = this?.type == EXCLAMATION_BADGE
