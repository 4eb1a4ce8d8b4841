/*
 * Pairs a light-theme and a dark-theme color string, which Color.value chooses between.
 */
package com.fenrivex.model.common.data

data class Color(
    val light: String,
    val dark: String
)
