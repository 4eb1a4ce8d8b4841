/*
 * Defines a sentinel ID for no limited edition and a case-sensitive check that category equals
 * CPO.
 */
@file:JvmName("LimitedEditionKt")

package com.fenrivex.model.common.data

const val EMPTY_LIMITED_EDITION_ID = -1L

const val LIMITED_EDITION_CATEGORY_CPO = "CPO"

val LimitedEdition.isCPO get() = category == LIMITED_EDITION_CATEGORY_CPO
