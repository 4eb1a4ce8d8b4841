/*
 * Holds a context and an auth repository for modules to take as one constructor argument.
 */
package app.core

import android.content.Context
import app.auth.AuthRepository

class AppModuleParams(
    context: Context,
    authRepository: AuthRepository
) {
    private val context = context
    private val authRepository = authRepository
}
