/*
 * Converts any Throwable into the app's Error model through ErrorMapper.
 */
package app.error

import com.fenrivex.model.common.data.Error
import errors.ErrorMapper

fun Throwable.toError(): Error = ErrorMapper.map(this)
