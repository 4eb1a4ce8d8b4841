/*
 * Wraps an Error in an Exception whose toString delegates to it.
 */
package com.fenrivex.model.common.network.util

import com.fenrivex.model.common.data.Error

class ErrorException(val error: Error): Exception(){
    override fun toString(): String {
        return error.toString()
    }
}
