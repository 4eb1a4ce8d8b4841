/*
 * Maps each salutation to a short stored code and back; fromValue matches codes exactly and
 * returns null for null or any unknown code.
 */
package com.fenrivex.presentation.profile

enum class Salutation(val value: String) {
    MALE(value = "mr"),
    FEMALE(value = "ms"),
    OTHER(value = "nb");

    companion object Parser {
        fun fromValue(value: String?): Salutation? {
            return when (value) {
                MALE.value -> MALE
                FEMALE.value -> FEMALE
                OTHER.value -> OTHER
                else -> null
            }
        }
    }
}
