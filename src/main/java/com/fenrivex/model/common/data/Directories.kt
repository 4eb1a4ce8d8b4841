package com.fenrivex.model.common.data

import e6.c_2

data class Directories(
    @c_2("small")
    val small: String,
    @c_2("medium")
    val medium: String,
    @c_2("large")
    val large: String
)

/**
 * Builds a value whose three sizes are all blank strings, never null.
 */
fun emptyDirectories(): Directories = Directories("", "", "")
