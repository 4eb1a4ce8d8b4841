/*
 * Reports whether a character is in one of six Unicode punctuation categories; connector
 * punctuation such as the underscore is not among them.
 */
package app.ui

import kotlin.text.CharCategory

fun Char.isPunctuation(): Boolean {
    return this.category == CharCategory.END_PUNCTUATION ||
            this.category == CharCategory.START_PUNCTUATION ||
            this.category == CharCategory.DASH_PUNCTUATION ||
            this.category == CharCategory.INITIAL_QUOTE_PUNCTUATION ||
            this.category == CharCategory.FINAL_QUOTE_PUNCTUATION ||
            this.category == CharCategory.OTHER_PUNCTUATION
}
