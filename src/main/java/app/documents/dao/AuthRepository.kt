/*
 * Stores the auth token, refresh token, cookies and a random secret key through AuthStorage. Each
 * value is encrypted with AES/CBC under a key from KeyStoreHelper before saving and decrypted on
 * read. Crypto errors are caught and logged and become null: token and cookie reads then yield an
 * empty string, while the secret key is regenerated and saved. clearAll wipes both the stored
 * values and the keystore keys.
 */
package app.documents.dao

import java.security.KeyStoreException
import java.util.UUID
import javax.crypto.Cipher
import app.logging.Logger
import security.CipherUtils
import security.KeyStoreHelper

class AuthRepository(private val authDao: AuthStorage, private val keyStoreWrapper: KeyStoreHelper) {

    /**
     * Yields a UUID string; a missing or unreadable stored value is replaced by a fresh one, so
     * the result is never empty.
     */
    val secretKey: String
        get() {
            val encryptedKey = authDao.secretKey
            if (encryptedKey != null) {
                val key = decrypt(encryptedKey)
                if (key != null) {
                    return key
                }
            }
            return createSecretKey()
        }

    val authToken: String
        get() {
            val encryptedToken = authDao.authToken
            return if (encryptedToken != null) {
                // A null from decrypt becomes an empty string, the same as when no token is
                // stored.
                decrypt(encryptedToken) ?: ""
            } else {
                ""
            }
        }

    val refreshToken: String
        get() {
            val encryptedToken = authDao.refreshToken
            return if (encryptedToken != null) {
                decrypt(encryptedToken) ?: ""
            } else {
                ""
            }
        }

    val cookies: String
        get() {
            val encryptedCookies = authDao.cookies
            return if (encryptedCookies != null) {
                decrypt(encryptedCookies) ?: ""
            } else {
                ""
            }
        }

    private fun createSecretKey(): String {
        val key = UUID.randomUUID().toString()
        authDao.saveSecretKey(encrypt(key))
        return key
    }

    fun saveTokens(token: String, refreshToken: String) {
        authDao.saveTokens(encrypt(token), encrypt(refreshToken))
    }

    fun saveCookies(cookies: String) {
        authDao.saveCookies(encrypt(cookies))
    }

    @Throws(KeyStoreException::class)
    fun clearAll() {
        authDao.clearAll()
        // If this throws KeyStoreException, the stored values have already been removed by the
        // line above.
        keyStoreWrapper.clearKeys()
    }

    fun clearCookies() {
        authDao.clearCookies()
    }

    /**
     * Any throwable from the key lookup or the cipher gives null, and saving null through
     * AuthStorage removes that preference entry.
     */
    private fun encrypt(string: String): String? {
        var data: String?
        try {
            val key = keyStoreWrapper.getSecretKey()
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            data = with(CipherUtils) { cipher.encrypt(string, key, true) }
        } catch (t: Throwable) {
            data = null
            Logger.warn("Unable to encrypt auth data.")
        }
        return data
    }

    private fun decrypt(encrypted: String): String? {
        var data: String?
        try {
            val key = keyStoreWrapper.getSecretKey()
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            data = with(CipherUtils) { cipher.decrypt(encrypted, key, true) }
        } catch (t: Throwable) {
            data = null
            Logger.warn("Unable to encrypt auth data.")
        }
        return data
    }

}
