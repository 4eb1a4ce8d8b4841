/*
 * Keeps a single AES-256 secret for the app, stored in SharedPreferences only in a form wrapped by
 * an RSA key pair that lives in the Android Keystore. `getSecretKey` either creates both keys and
 * saves the wrapped AES key, or loads the RSA pair and unwraps the saved string. A ReentrantLock
 * serializes that check-then-create step so that concurrent callers get the same key. `clearKeys`
 * removes both the saved string and the RSA entry, so the next `getSecretKey` starts over with new
 * keys.
 */
package security

import android.annotation.TargetApi
import android.content.Context
import android.content.SharedPreferences
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import app.logging.Logger
import java.math.BigInteger
import java.security.KeyException
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.util.Calendar
import java.util.concurrent.locks.ReentrantLock
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.security.auth.x500.X500Principal
import kotlin.concurrent.withLock

/** Manages generation of symmetric and asymmetric keys used for encryption and decryption. */
class KeyStoreHelper(private val context: Context) {

    private val keyStore: KeyStore = createKeyStore()
    /**
     * Assigned in `init`. Kotlin runs property initializers and init blocks in declaration order,
     * so `keyStore` is loaded first.
     */
    private val preferences: SharedPreferences
    private val lock = ReentrantLock()

    private val keyStoreName
        get() = "com.fenrivex.KeyPreferencesStore"

    private val wrappedKeyAlias
        get() = "key"

    private val rsaKeyName
        get() = "wrapping-key"

    init {
        preferences = context.getSharedPreferences(keyStoreName, Context.MODE_PRIVATE)
    }

    /** Executes a synchronized block that returns secret key which is either loaded
     *  from preferences, or is generated on fly.
     *
     *  @return SecretKey object.
     */
    fun getSecretKey(): SecretKey {
        lock.withLock {
            val keyString = preferences.getString(wrappedKeyAlias, null)
            // A missing or empty stored value takes the generate path. The new AES key is returned
            // directly and is never read back from preferences.
            if (keyString == null || keyString.isEmpty()) {
                Logger.log("Generating new AES and RSA keys.")
                val secretKey = generateAesKey()
                val rsaKey = createRsaKeyPair(rsaKeyName)
                with (CipherUtils) {
                    val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
                    // The cipher transformation must match the padding authorized in
                    // `initApi23Spec`, or the Keystore rejects the operation.
                    val encriptedKey = cipher.wrapKey(secretKey, rsaKey.public)
                    with(preferences.edit()) {
                        putString(wrappedKeyAlias, encriptedKey)
                        // `apply` writes to disk asynchronously, but it updates the in-memory
                        // preferences at once, so a later call inside the lock sees the key.
                        apply()
                    }
                }
                return secretKey
            } else {
                val rsaKey = loadRsaKeyPair(rsaKeyName)
                // A stored wrapped key without its RSA entry cannot be decrypted, so this path
                // throws instead of generating a replacement.
                if (rsaKey == null) {
                    Logger.log("Getting existed AES key, RSA Key data is not found.")
                    throw KeyException()
                } else {
                    Logger.log("Getting existed AES key.")
                    val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
                    with (CipherUtils) {
                        // The stored Base64 string is unwrapped with the Keystore private key and
                        // rebuilt as an AES secret key.
                        return cipher.unwrapKey(keyString, "AES", Cipher.SECRET_KEY, rsaKey.private)
                                as SecretKey
                    }
                }
            }
        }
    }

    /**  Removes the secret key from preferences and deletes the RSA key pair.  */
    fun clearKeys() {
        with (preferences.edit()) {
            // `clear` empties this whole preferences file, not only the `wrappedKeyAlias` entry.
            clear()
            apply()
        }
        deleteKey(rsaKeyName)
    }

    private fun createKeyStore(): KeyStore {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        // AndroidKeyStore takes no input stream, so `load(null)` just opens it.
        keyStore.load(null)
        return keyStore
    }

    @TargetApi(23)
    private fun createRsaKeyPair(alias: String): KeyPair {
        val keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
        if (isSupported())
            initApi23Spec(keyPairGenerator, alias)
        else
            initLegacySpec(keyPairGenerator, alias)
        return keyPairGenerator.generateKeyPair()
    }

    private fun generateAesKey(): SecretKey {
        val keyGenerator = KeyGenerator.getInstance("AES")
        // No provider is named, so the AES key is made outside the Keystore. It persists only as
        // the RSA-wrapped string.
        keyGenerator.init(256)
        return keyGenerator.generateKey()
    }

    private fun loadRsaKeyPair(alias: String): KeyPair? {
        // The Keystore is read with no password and returns null when the alias is absent. The
        // pair counts as present only when both the private key and the certificate's public key
        // exist.
        val privateKey = keyStore.getKey(alias, null) as PrivateKey?
        val publicKey = keyStore.getCertificate(alias)?.publicKey
        return if (privateKey != null && publicKey != null) KeyPair(publicKey, privateKey) else null
    }

    @TargetApi(23)
    private fun initApi23Spec(keyPairGenerator: KeyPairGenerator, alias: String) {
        // ECB with PKCS#1 padding matches the "RSA/ECB/PKCS1Padding" cipher used to wrap and
        // unwrap, since the Keystore allows only the modes listed here.
        val builder = KeyGenParameterSpec
            .Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
        keyPairGenerator.initialize(builder.build())
    }

    private fun initLegacySpec(keyPairGenerator: KeyPairGenerator, alias: String) {
        val start = Calendar.getInstance()
        val end = Calendar.getInstance()
        // The self-signed certificate runs from now until 20 years ahead, with serial number 1.
        end.add(Calendar.YEAR, 20)
        val builder = KeyPairGeneratorSpec.Builder(context)
            .setAlias(alias)
            .setSerialNumber(BigInteger.ONE)
            .setSubject(X500Principal("CN=" + alias + " CA Certificate"))
            .setStartDate(start.time)
            .setEndDate(end.time)
        keyPairGenerator.initialize(builder.build())
    }

    private fun deleteKey(alias: String) {
        // Deleting the RSA entry makes any wrapped key still stored in preferences unrecoverable.
        keyStore.deleteEntry(alias)
    }
}
