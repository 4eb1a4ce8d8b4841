/*
 * Id -1 marks an empty NamedModel; isEmpty checks only the id, never the name.
 */
@file:JvmName("NamedModelKt")

package com.fenrivex.model.common.data

const val EMPTY_NAMED_MODEL_ID = -1L

fun emptyNamedModel() = NamedModel(id = -1L, name = "")

fun NamedModel.isEmpty() = id == -1L

fun NamedModel.isLimitedEdition() = limitedEdition != null
