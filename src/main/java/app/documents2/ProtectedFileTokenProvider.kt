package app.documents2

import app.auth.AuthRepository
import java.io.File

/**
 * Handles actions related to password-protected files.
 */
open class ProtectedFileTokenProvider(
    private val authRepository: AuthRepository
) {

    /**
     * Returns `true` if the file is protected, i.e. its name contains
     * the password-protected suffix.
     *
     */
    private fun isPasswordProtected(file: File): Boolean {
        // A substring test, so a name with the suffix anywhere in it counts. This must stay in
        // step with ProtectedFileResolver's suffix.
        return file.name.contains("_password_protected")
    }

    /**
     * Returns the token to use for the specified file.
     *
     * Returns `null` if the file is missing or not password-protected.
     *
     */
    open fun getTokenForFile(file: File?): String? {
        return if (file != null && isPasswordProtected(file)) {
            // Protected files get the refresh token, not the access token.
            authRepository.getRefreshToken()
        } else {
            null
        }
    }
}
