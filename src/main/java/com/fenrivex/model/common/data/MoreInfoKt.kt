/*
 * Builds a default MoreInfo that is not hidden, with an empty link and empty colours.
 */
@file:JvmName("MoreInfoKt")

package com.fenrivex.model.common.data

fun emptyMoreInfo() = MoreInfo(false, "", emptyColor(), emptyColor())
