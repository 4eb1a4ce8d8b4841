/*
 * Builds a blank Color and picks its theme string; Java calls these as static methods of ColorKt.
 */
@file:JvmName("ColorKt")

package com.fenrivex.model.common.data

fun emptyColor() = Color("", "")

fun Color.value(isDarkTheme: Boolean) = if (isDarkTheme) dark else light
