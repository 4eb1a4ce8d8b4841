/*
 * Int codes for PdfPlayerConfig: mode is continuous or per-page, direction is vertical or
 * horizontal.
 */
@file:JvmName("PdfPlayerConfigKt")

package com.fenrivex.model.common.data

const val SCROLL_MODE_CONTINUOUS = 1
const val SCROLL_MODE_PER_PAGE = 2

const val SCROLL_DIRECTION_VERTICAL = 1
const val SCROLL_DIRECTION_HORIZONTAL = 2
