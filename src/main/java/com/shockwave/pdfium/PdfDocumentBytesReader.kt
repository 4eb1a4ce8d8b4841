/*
 * Supplies byte ranges of a document to PdfiumCore on demand. Without a SecretKey it returns raw
 * bytes. With one, it decrypts AES/CTR data using a 16-byte IV read from a file named "iv" in the
 * same directory. The first readBytes call opens the file and sets up the cipher, and later calls
 * reuse them. Any exception is logged and passed to errorCallback unless close has already run,
 * and readBytes then returns null.
 */
package com.shockwave.pdfium

import android.util.Log
import app.progress.CtrIv
import java.io.DataInputStream
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.Channels
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class PdfDocumentBytesReader(
    private val file: File,
    private val secretKey: SecretKey?,
    private val errorCallback: (Exception) -> Unit
) : PdfiumCore.BytesReader {

    private lateinit var raf: RandomAccessFile
    private lateinit var aesCipher: Cipher
    private lateinit var encryptedFileKey: ByteArray
    private lateinit var encryptedFileIv: ByteArray
    private var isClosed: Boolean = false

    @Throws(IOException::class)
    private fun readPlainBytes(offset: Long, size: Long): ByteArray? {
        // A short read still returns the whole buffer, with the unread tail left as zeros. Only a
        // read result of -1, at or past end of file, returns null.
        val buffer = ByteArray(size.toInt())
        val raf = RandomAccessFile(file, "r")
        raf.seek(offset)
        val read = raf.read(buffer, 0, size.toInt())
        raf.close()
        return if (read >= 0) buffer else {
            Log.e("DocumentBytesReader", "onGetBytes end of the file, read $read bytes")
            null
        }
    }

    private fun readDecryptedBytes(offset: Long, size: Long): ByteArray? {
        val blockSize = 16
        // Example: offset 37 gives blockIndex 2, blockOffset 32 and blockOffsetDelta 5, so
        // decryption restarts at byte 32 and the first 5 bytes are consumed before the requested
        // data.
        val blockIndex = offset / blockSize
        // counter block for the 16-byte block that holds the offset
        val iv = CtrIv.ivForBlock(encryptedFileIv, blockIndex)
        // The cipher is re-initialised on every call, so each read starts a fresh keystream at the
        // chosen block, whatever earlier reads did.
        aesCipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(
                encryptedFileKey,
                "AES/CTR/NoPadding"
            ),
            IvParameterSpec(iv)
        )
        val blockOffset = blockIndex * blockSize
        val blockOffsetDelta = (offset % blockSize).toInt()
        raf.seek(blockOffset)
        val inputStream = DataInputStream(
            Channels.newInputStream(
                raf.channel
            )
        )
        var skip: Int = blockOffsetDelta
        // feed the bytes before the offset through the cipher to advance the keystream
        while (skip > 0) {
            val skipped = ByteArray(skip)
            // read may return fewer bytes than asked, so the loop repeats until the whole delta
            // has gone through update. The output of update is discarded.
            skip -= inputStream.read(skipped)
            aesCipher.update(skipped)
        }
        val plainBytes = ByteArray(size.toInt())
        // readFully throws EOFException if fewer than size bytes remain, and readBytes turns that
        // into an error callback and a null result.
        inputStream.readFully(plainBytes)
        // CTR without padding returns exactly as many bytes as it receives, so the result is size
        // bytes long.
        return aesCipher.doFinal(plainBytes)
    }

    private fun initCipher() {
        raf = RandomAccessFile(file, "r")

        if (secretKey != null) {
            val ivFile = File(file.parentFile, "iv")
            val ivRaf = RandomAccessFile(ivFile, "r")
            aesCipher = Cipher.getInstance("AES/CTR/NoPadding")
            encryptedFileKey = secretKey.encoded
            encryptedFileIv = ByteArray(16)
            ivRaf.read(encryptedFileIv, 0, encryptedFileIv.size)
            ivRaf.close()
        }
    }

    override fun readBytes(offset: Long, size: Long): ByteArray? {
        try {
            // raf being set marks that setup has run, so the IV file is read only once per reader.
            if (!::raf.isInitialized) {
                initCipher()
            }

            return if (secretKey == null) {
                readPlainBytes(offset, size)
            } else {
                readDecryptedBytes(offset, size)
            }
        } catch (e: Exception) {
            Log.e("DocumentBytesReader", "Exception: " + e + ", is closed = " + isClosed)
            // Once close has run, failures are only logged, so reads that fail after the file is
            // closed do not reach the callback.
            if (!this.isClosed) errorCallback(e)
        }

        return null
    }

    fun close() {
        // Calling close before any read does nothing, since nothing has been opened.
        if (!::raf.isInitialized) return

        try {
            Log.e("DocumentBytesReader", "Closing file " + this.file.absolutePath)
            // The flag is set before the file is closed, so a read that fails because of the close
            // is not reported.
            this.isClosed = true
            this.raf.close()
        } catch (e: IOException) {
        }
    }

    companion object
}
