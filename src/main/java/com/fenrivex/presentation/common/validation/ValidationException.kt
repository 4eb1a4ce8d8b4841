package com.fenrivex.presentation.common.validation

import app.validation.ValidationError

/**
 * Thrown by InputValidator for the first rule an input breaks; error tells which.
 */
class ValidationException(val error: ValidationError) : Exception(error.name)
