/*
 * Hashes strings with a named JDK MessageDigest, optionally feeding Base64-decoded salt bytes in
 * before the text, and turns digests into lowercase hex through okio.
 */
package app.tracking

import android.util.Base64
import okio.ByteString.Companion.toByteString
import java.security.MessageDigest

fun String.digest2(algorithm: String, salt: String? = null): ByteArray {
    val digest = MessageDigest.getInstance(algorithm)
    salt?.let {
        digest.update(Base64.decode(salt, Base64.NO_WRAP))
    }
    return digest.digest(this.toByteArray())
}

fun ByteArray.toHexString(): String {
    return toByteString().hex()
}

fun String.md5() = digest2("MD5")
