/*
 * Describes a content type read from JSON by Gson, with an empty sentinel value and a mapping from
 * its icon name to a drawable.
 */
package com.fenrivex.model.common.data

import androidx.annotation.DrawableRes
import com.fenrivex.R
import com.google.gson.annotations.SerializedName

/**
 * isEmpty checks only the id, so any Type with this id counts as empty.
 */
const val EMPTY_TYPE_ID = -1L

data class Type(
    @SerializedName("id") val id: Long,
    @SerializedName("name") val name: String,
    @SerializedName("icon_name") val icon: String,
)

fun emptyType() = Type(
    id = EMPTY_TYPE_ID,
    name = "",
    icon = ""
)

val Type.isEmpty: Boolean
    get() = id == EMPTY_TYPE_ID

@DrawableRes
fun Type.iconResource() = when (icon) {
    "book-open" -> R.drawable.openbook
    "newspaper" -> R.drawable.newspaper
    else -> R.drawable.book
}
