/*
 * Builds a blank Language and an Unknown placeholder coded xx.
 */
@file:JvmName("LanguageKt")

package com.fenrivex.model.common.data

fun emptyLanguage(): Language {
    return Language("", "")
}

fun unknownLanguage(): Language {
    return Language("xx", "Unknown")
}
