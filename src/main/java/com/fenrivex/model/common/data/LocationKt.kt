/*
 * Defines sentinels for an empty location; -100 and -200 lie outside valid latitude and longitude
 * ranges.
 */
@file:JvmName("LocationKt")

package com.fenrivex.model.common.data

const val EMPTY_LOCATION_ID = -1L

const val EMPTY_LOCATION_LATITUDE = -100F

const val EMPTY_LOCATION_LONGITUDE = -200F
