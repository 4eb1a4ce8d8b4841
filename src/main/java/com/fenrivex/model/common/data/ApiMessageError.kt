/*
 * API error holding a code and a message, both printed by toString.
 */
package com.fenrivex.model.common.data

open class ApiMessageError(val code: String, val message: String) : ApiError() {
    override fun toString(): String {
        return "ApiMessageError(code='$code', message='$message')"
    }
}
