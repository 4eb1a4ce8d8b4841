package app.progress

import java.math.BigInteger

/**
 * Counter blocks of AES/CTR: the IV read as a 128-bit big-endian number, advanced by the index of
 * the 16-byte block where a read starts.
 */
object CtrIv {

    fun ivForBlock(iv: ByteArray, blockIndex: Long): ByteArray {
        val counter = BigInteger(1, iv).add(BigInteger.valueOf(blockIndex))
        val bytes = counter.toByteArray()
        val result = ByteArray(iv.size)
        // The counter wraps at 2^128: only its low iv.size bytes are kept.
        val count = minOf(bytes.size, result.size)
        System.arraycopy(bytes, bytes.size - count, result, result.size - count, count)
        return result
    }
}
