package security

import android.util.Base64
import java.security.Key
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec

/**
 * Each helper initialises the receiver Cipher itself, so one instance can be reused for different
 * modes.
 */
internal object CipherUtils {

    /**
     * Encrypts string using the given key.
     *
     * @param data string to encrypt
     * @param key the Key to use
     * @param useInitializationVector if true, initialisation vector will be prepended to the data.
     *
     * @return encrypted and encoded string represented as BASE64. If useInitializationVector is used, string contains
     * initialisation vector encoded as BASE64, the ']' character, and encrypted data encoded as BASE64.
     */
    fun Cipher.encrypt(data: String, key: Key?, useInitializationVector: Boolean): String {
        init(Cipher.ENCRYPT_MODE, key)
        val iv = if (useInitializationVector) {
            // The IV is read after init because init creates it. The output is Base64(iv), then
            // ']', then Base64(ciphertext). ']' is not a Base64 character, so it can safely
            // separate the two parts.
            Base64.encodeToString(this.iv, Base64.DEFAULT) + "]"
        } else {
            ""
        }
        // Kotlin's toByteArray uses UTF-8, which matches the String decoding in decrypt.
        val encrypted = doFinal(data.toByteArray())
        return iv + Base64.encodeToString(encrypted, Base64.DEFAULT)
    }

    /**
     * Decrypts string using the given key.
     *
     * @param data string to decrypt
     * @param key the Key to use
     * @param useInitializationVector whether iv (initialisation vector) is provided in the data string
     *
     * @return decrypted string.
     */
    fun Cipher.decrypt(data: String, key: Key?, useInitializationVector: Boolean): String {
        val unpackedData = if(useInitializationVector) {
            val ivDelimArray = "]".toRegex().split(data).toTypedArray()
            // There must be exactly two parts. Data with no ']' or with more than one is rejected.
            if (ivDelimArray.size != 2) {
                throw IllegalArgumentException("Passed data is incorrect. There was no IV specified with it.")
            }
            init(Cipher.DECRYPT_MODE, key, IvParameterSpec(Base64.decode(ivDelimArray[0], Base64.DEFAULT)))
            ivDelimArray[1]
        } else {
            // This works only with a cipher mode that needs no IV.
            init(Cipher.DECRYPT_MODE, key)
            data
        }

        val decoded = Base64.decode(unpackedData, Base64.DEFAULT)
        // Kotlin's String(bytes) decodes as UTF-8, mirroring encrypt.
        return String(doFinal(decoded))
    }

    /**
     * Wraps a secret key using the wrap method of a Cipher.
     *
     * @param keyToBeWrapped the Key to be wrapped.
     * @param keyToWrapWith the Key to use.
     *
     * @return the wrapped key as a BASE64.
     */
    fun Cipher.wrapKey(keyToBeWrapped: Key, keyToWrapWith: Key?): String {
        init(Cipher.WRAP_MODE, keyToWrapWith)
        val encripted = Base64.encodeToString(wrap(keyToBeWrapped), Base64.DEFAULT)
        return encripted
    }

    /**
     * Unwraps a secret key using the unwrap method of a Cipher
     *
     * @param wrappedKeyData the string representing BASE64 wrapped key to be unwrapped.
     * @param algorithm the algorithm associated with wrapped key.
     * @param wrappedKeyType the type of wrapped key. This is one of Cipher.SECRET_KEY, Cipher.PRIVATE_KEY,
     * Cipher.PUBLIC_KEY.
     * @param keyToUnWrapWith the Key to use.
     *
     * @return the unwrapped key.
     */
    fun Cipher.unwrapKey(wrappedKeyData: String, algorithm: String, wrappedKeyType: Int, keyToUnWrapWith: Key?)
            : Key
    {
        val wrapped = Base64.decode(wrappedKeyData, Base64.DEFAULT)
        init(Cipher.UNWRAP_MODE, keyToUnWrapWith)
        return unwrap(wrapped, algorithm, wrappedKeyType)
    }
}
