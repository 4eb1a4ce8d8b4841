package com.fenrivex.model.common.data

import e6.c_2

/**
 * Each of the four sizes is required and non-null; none may be omitted.
 */
data class Covers(
    @c_2("thumb")
    val thumb: CoverImage,
    @c_2("small")
    val small: CoverImage,
    @c_2("medium")
    val medium: CoverImage,
    @c_2("large")
    val large: CoverImage
)
