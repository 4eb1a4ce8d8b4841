/*
 * Helpers for Profile: emptiness through the -1 id, a minimal factory, and choosing the default
 * profile from a list.
 */
@file:JvmName("ProfileKt")

package com.fenrivex.model.common.data

fun Profile.isEmpty(): Boolean {
    return id == -1L
}

fun Profile.isNotFullFilled(): Boolean {
    return badge.isExclamationBadge()
}


fun profile(id: Long, name: String = "", avatar: Avatar? = Avatar("", "")): Profile {
    return Profile(
        id,
        name,
        false,
        false,
        null,
        null,
        null,
        null,
        null,
        avatar,
        false,
        false,
        emptyList(),
        null
    )
}

/**
 * Returns the first profile flagged default; with none, or an empty list, it falls back to a
 * profile whose -1 id makes isEmpty true.
 */
fun List<Profile>.defaultOrEmpty(): Profile {
    return firstOrNull { it.isDefault } ?: emptyProfile()
}

const val EMPTY_PROFILE_ID = -1L
const val MIN_VALID_YEAR_OFFSET = 100
const val MAX_VALID_YEAR_OFFSET = 12
const val DEFAULT_MAX_PROFILES_LIST_SIZE = 5
const val SINGLE_PROFILE_LIST_SIZE = 1

fun emptyProfile(): Profile {
    return profile(id = EMPTY_PROFILE_ID)
}
