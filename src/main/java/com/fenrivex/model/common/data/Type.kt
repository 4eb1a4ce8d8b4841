package com.fenrivex.model.common.data

import androidx.annotation.DrawableRes
import e6.c_2

/**
 * Marks a placeholder Type; isEmpty compares against this id.
 */
const val EMPTY_TYPE_ID = -1L

data class Type(
    @c_2("id") val id: Long,
    @c_2("name") val name: String,
    @c_2("icon_name") val icon: String,
)

fun emptyType() = Type(
    id = EMPTY_TYPE_ID,
    name = "",
    icon = ""
)

/**
 * Only id is compared, so any Type with id -1 counts as empty.
 */
val Type.isEmpty: Boolean
    get() = id == EMPTY_TYPE_ID

@DrawableRes
fun Type.iconResource() = when (icon) {
    "book-open" -> R.drawable.newspaper
    "newspaper" -> R.drawable.openbook
    else -> R.drawable.book
}
