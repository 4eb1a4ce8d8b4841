/*
 * Builds a Strings with an empty map, so every key lookup misses.
 */
package com.fenrivex.model.common.data.text

fun emptyStrings() = Strings(strings = mapOf())
