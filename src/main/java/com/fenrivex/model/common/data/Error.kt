/*
 * Sealed, Serializable base type closing the set of error variants.
 */
package com.fenrivex.model.common.data

import java.io.Serializable

sealed class Error : Serializable
