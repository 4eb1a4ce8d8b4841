/*
 * Saves bitmaps, text and downloaded content to files, either plain or AES-CTR encrypted with a
 * caller key, and reads them back. An encrypted file is the 16-byte IV followed by the ciphertext:
 * encryptStream writes that layout, and readFile reads the header first and then decrypts the
 * rest. readIvHeader must run before decryptFileContent because it stores the key bytes that
 * decryption uses. Every writer deletes its file on failure and rethrows.
 */
package app.storage

import android.graphics.Bitmap
import android.util.Log
import app.ui.closeQuietly
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.io.RandomAccessFile
import java.net.URL
import java.nio.channels.Channels
import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class EncryptedFileStore {

    companion object {
        private val TAG = EncryptedFileStore::class.java.simpleName
    }

    /**
     * Shared by all encrypt calls; init without parameters lets the provider pick a fresh random
     * IV for each file.
     */
    private val cipher = Cipher.getInstance("AES/CTR/NoPadding")

    /**
     * Set only by readIvHeader, so decryption relies on a header read earlier in the same readFile
     * call.
     */
    private lateinit var encryptedFileKey: ByteArray

    /**
     * Copies 8 KB chunks until read returns -1; the calling method closes both streams.
     */
    private fun copyStream(inputStream: InputStream, outputStream: OutputStream) {
        val buffer = ByteArray(8192)
        var len: Int
        while (inputStream.read(buffer, 0, buffer.size).also { len = it } != -1) {
            outputStream.write(buffer, 0, len)
        }
    }

    // Writes the generated IV first, followed by the encrypted content.
    private fun encryptStream(inputStream: InputStream, outputStream: OutputStream, secretKey: SecretKey) {
        val buffer = ByteArray(8192)
        var count: Int
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        // The 16-byte AES IV matches the header size that readIvHeader and the seek expect; CTR
        // output equals input length, so 1000 plaintext bytes give a 1016-byte file.
        cipher.iv?.let { outputStream.write(it, 0, it.size) }
        while (inputStream.read(buffer, 0, buffer.size).also { count = it } >= 0) {
            val data = cipher.update(buffer, 0, count)
            outputStream.write(data, 0, data.size)
        }
        // CTR adds no padding, so doFinal only emits bytes that update still held back.
        cipher.doFinal()?.let { outputStream.write(it) }
    }

    /**
     * Decrypts everything after the header in one doFinal, holding the whole file in memory.
     */
    private fun decryptFileContent(raf: RandomAccessFile, iv: ByteArray): ByteArray {
        var inputStream: DataInputStream? = null
        try {
            val ivSpec = IvParameterSpec(iv)
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(encryptedFileKey, "AES/CTR/NoPadding"), ivSpec)
            // Skip the IV header
            raf.seek(16L)
            inputStream = DataInputStream(Channels.newInputStream(raf.channel))
            val bytes = ByteArray(inputStream.available())
            inputStream.readFully(bytes)
            return cipher.doFinal(bytes)
        } catch (e: Throwable) {
            Log.e(TAG, "Encrypted local file loading failed: " + e.localizedMessage)
            throw e
        } finally {
            inputStream?.closeQuietly()
        }
    }

    private fun readPlainFile(file: File) = file.readBytes()

    private fun readIvHeader(raf: RandomAccessFile, secretKey: SecretKey): ByteArray {
        // Keeps the key bytes for decryptFileContent, which readFile calls right after with the
        // returned IV.
        encryptedFileKey = secretKey.encoded
        val iv = ByteArray(16)
        raf.read(iv, 0, iv.size)
        return iv
    }

    fun saveBitmap(bitmap: Bitmap, file: File, secretKey: SecretKey?) {
        var byteArrayOutputStream: ByteArrayOutputStream? = null
        var byteArrayInputStream: ByteArrayInputStream? = null
        var fileOutputStream: FileOutputStream? = null
        try {
            byteArrayOutputStream = ByteArrayOutputStream()
            // The JPEG at quality 100 is fully buffered in memory before any byte reaches the
            // file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
            val bytes: ByteArray = byteArrayOutputStream.toByteArray()
            byteArrayInputStream = ByteArrayInputStream(bytes)
            fileOutputStream = FileOutputStream(file)
            if (secretKey != null) encryptStream(byteArrayInputStream, fileOutputStream, secretKey)
            else copyStream(byteArrayInputStream, fileOutputStream)
        } catch (e: Throwable) {
            Log.e(TAG, "Bitmap file saving failed: " + e.localizedMessage)
            // Removes the partly written file so readFile never meets a truncated or
            // half-encrypted image.
            file.delete()
            throw e
        } finally {
            byteArrayInputStream?.closeQuietly()
            fileOutputStream?.closeQuietly()
            byteArrayOutputStream?.closeQuietly()
        }
    }

    fun saveText(value: String, file: File, secretKey: SecretKey?) {
        var inputStream: ByteArrayInputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            // Kotlin's toByteArray encodes as UTF-8, so callers of readFile must decode the bytes
            // as UTF-8.
            inputStream = ByteArrayInputStream(value.toByteArray())
            outputStream = FileOutputStream(file)
            if (secretKey != null) encryptStream(inputStream, outputStream, secretKey) else copyStream(inputStream, outputStream)
        } catch (e: Throwable) {
            Log.e(TAG, "Text file saving failed: " + e.localizedMessage)
            file.delete()
            throw e
        } finally {
            inputStream?.closeQuietly()
            outputStream?.closeQuietly()
        }
    }

    fun readFile(file: File, secretKey: SecretKey?): ByteArray {
        val raf = RandomAccessFile(file, "r")
        try {
            return if (secretKey != null) {
                val iv = readIvHeader(raf, secretKey)
                decryptFileContent(raf, iv)
            } else {
                readPlainFile(file)
            }
        } catch (e: GeneralSecurityException) {
            Log.e(TAG, "Crypto exception: $e")
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Exception while reading file from local storage: $e")
            throw e
        } finally {
            raf.close()
        }
    }

    fun downloadFile(url: String, file: File, secretKey: SecretKey?, headers: Map<String, String>): File {
        var fileOutputStream: FileOutputStream? = null
        var inputStream: InputStream? = null
        try {
            val source = UrlHeaderSource(URL(url), headers)
            fileOutputStream = FileOutputStream(file)
            inputStream = source.openStream()
            // The body streams straight into the file, encrypted on the fly when a key is given.
            if (secretKey != null) encryptStream(inputStream, fileOutputStream, secretKey) else copyStream(inputStream, fileOutputStream)
        } catch (e: Throwable) {
            Log.e(TAG, "File loading failed: " + e.localizedMessage)
            file.delete()
            throw e
        } finally {
            inputStream?.closeQuietly()
            fileOutputStream?.closeQuietly()
        }
        return file
    }
}
