/*
 * Supplies a placeholder Group marked by id -1 and checks for it; an empty topic list alone does
 * not count as empty.
 */
@file:JvmName("GroupKt")

package com.fenrivex.model.common.data

const val EMPTY_GROUP_ID = -1L

fun emptyGroup(): Group {
    return Group(
        EMPTY_GROUP_ID,
        "",
        false,
        false,
        null,
        false,
        null,
        emptyList(),
        ""
    )
}

fun Group.isEmpty(): Boolean = id == EMPTY_GROUP_ID

fun Group.isLimitedEdition(): Boolean = limitedEdition != null
