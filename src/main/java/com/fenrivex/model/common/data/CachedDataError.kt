/*
 * Open Error type carrying a code; toString labels every instance InternalError.
 */
package com.fenrivex.model.common.data

open class CachedDataError(val code: String) : Error() {

    override fun toString(): String {
        return "InternalError(code='$code')"
    }
}
