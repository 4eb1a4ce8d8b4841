package com.fenrivex.model.common.data

import e6.c_2

/**
 * isPartner compares both fields as exact, case-sensitive strings.
 */
data class Role(
    @c_2("name") val name: String,
    @c_2("guard_name") val guardName: String
)
