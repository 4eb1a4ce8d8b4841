/*
 * Serializable pair of a magazine slug and an optional page number.
 */
package com.fenrivex.model.common.data

import java.io.Serializable

data class ReadMagazineInfo(
    val slug: String,
    val page: Int? = null,
) : Serializable
