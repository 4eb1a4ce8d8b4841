/*
 * Makes a placeholder publisher with id -1 and every name field null.
 */
@file:JvmName("PublisherKt")

package com.fenrivex.model.common.data

const val EMPTY_PUBLISHER_ID = -1L

fun emptyPublisher(): Publisher {
    return Publisher(id = EMPTY_PUBLISHER_ID, firstName = null, lastName = null, company = null)
}
