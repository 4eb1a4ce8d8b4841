package com.fenrivex.model.common.data

/**
 * An API error about the data the user sent or received, carrying a message.
 */
open class ApiValidationError(val message: String) : ApiError()
