/*
 * Reads and writes raw auth strings in SharedPreferences under fixed keys; AuthRepository encrypts
 * the values before they arrive. Writes use apply, so they are staged in memory at once and
 * flushed to disk asynchronously.
 */
package app.documents.dao

import android.content.SharedPreferences

class AuthStorage(private val preferences: SharedPreferences) {

    val authToken: String?
        get() = preferences.getString("auth_token", null)

    val refreshToken: String?
        get() = preferences.getString("refresh_token", null)

    val cookies: String?
        get() = preferences.getString("auth_cookies", null)

    val secretKey: String?
        get() = preferences.getString("secret_key", null)

    /**
     * Both tokens go into one edit, so they are committed together; a null value removes its key.
     */
    fun saveTokens(token: String?, refreshToken: String?) {
        preferences.edit()
            .putString("auth_token", token)
            .putString("refresh_token", refreshToken)
            .apply()
    }

    fun saveCookies(cookies: String?) {
        preferences.edit().putString("auth_cookies", cookies).apply()
    }

    fun saveSecretKey(secretKey: String?) {
        preferences.edit().putString("secret_key", secretKey).apply()
    }

    /**
     * Leaves other preference keys untouched.
     */
    fun clearAll() {
        preferences.edit()
            .remove("auth_token")
            .remove("refresh_token")
            .remove("auth_cookies")
            .remove("secret_key")
            .apply()
    }

    fun clearCookies() {
        preferences.edit().remove("auth_cookies").apply()
    }
}
