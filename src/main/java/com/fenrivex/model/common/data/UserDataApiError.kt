/*
 * Signals a user-data API validation failure that carries only a message.
 */
package com.fenrivex.model.common.data

class UserDataApiError(message: String) : ApiValidationError(message)
