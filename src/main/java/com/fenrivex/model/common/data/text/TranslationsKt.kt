/*
 * Builds Translations with empty German and English sets and an empty hash.
 */
package com.fenrivex.model.common.data.text

fun emptyTranslations() = Translations(de = emptyStrings(), en = emptyStrings(), hash = "")
