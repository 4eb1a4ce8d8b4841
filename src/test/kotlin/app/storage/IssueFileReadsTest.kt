package app.storage

import com.fenrivex.AppContainer
import com.shockwave.pdfium.PdfDocumentBytesReader
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import screens.signIn
import testing.AppTestRunner
import java.io.File
import java.nio.file.Files
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** The reads the reader's document rests on: issue byte ranges fetched into an encrypted file, and ranges decrypted back. */
@RunWith(AppTestRunner::class)
class IssueFileReadsTest {

    private val app get() = AppContainer.instance

    /** Byte ranges of a served issue: reads at and across 16-byte cipher blocks, and the last bytes. */
    private val ranges = listOf(0L to 16L, 37L to 100L, 15L to 2L, 1000L to 33L)

    private fun PdfDocumentBytesReader.read(offset: Long, size: Long) = readBytes(offset, size)!!

    @Test
    fun rangeIsFetchedStoredEncryptedAndResumed() {
        signIn("reads-range@example.com")
        val issue = AppTestRunner.backend.store.catalogue.issues.first { it.title == "Northern Trails 02/2025" }
        val document = app.getMagazineDocumentFromNetworkInteractor.getMagazineDocument(issue.hash).blockingGet().value
        val key = app.keyStoreWrapper.getSecretKey()
        val file = File(Files.createTempDirectory("issue").toFile(), "issue")
        val dao = ByteRangeDao(RuntimeEnvironment.getApplication())
        val headers = app.getPdfHeadersInteractor.authHeaders()
        val downloader = RangeDownloader(dao, document.pdfUrl!!, headers, file, key)
        val served = issue.pdf
        assertEquals(served.size.toLong(), downloader.totalLength)
        assertFalse(downloader.isRangeDownloaded(100, 50))
        val progress = runBlocking { downloader.fetchRange(100, 50).toList() }
        assertEquals(served.size.toLong(), progress.last().bytes)
        assertTrue(downloader.isRangeDownloaded(100, 50))
        assertFalse("stored encrypted", file.readBytes().contentEquals(served))
        val reader = PdfDocumentBytesReader(file, key) { throw it }
        val tail = served.size - 7L to 7L
        (ranges + tail).forEach { (offset, size) ->
            assertArrayEquals("bytes $offset+$size", served.copyOfRange(offset.toInt(), (offset + size).toInt()), reader.read(offset, size))
        }
        // a later session resumes from the recorded chunks and the stored counter: nothing is fetched again
        val resumed = RangeDownloader(dao, document.pdfUrl!!, headers, file, key)
        assertTrue(resumed.isRangeDownloaded(0, 10))
        assertEquals(emptyList<Any>(), runBlocking { resumed.fetchRange(0, 10).toList() })
        assertArrayEquals(served.copyOfRange(37, 137), PdfDocumentBytesReader(file, key) { throw it }.read(37, 100))
    }

    @Test
    fun encryptedReadsDecryptAtAnyOffsetAcrossTheCounterCarry() {
        val plain = ByteArray(2048) { (it * 7 + 3).toByte() }
        val key = SecretKeySpec(ByteArray(16) { it.toByte() }, "AES")
        // the low half of the counter is all ones, so the second block's counter carries into the high half
        val iv = ByteArray(16) { if (it < 8) 0x11 else 0xFF.toByte() }
        val dir = Files.createTempDirectory("ctr").toFile()
        val file = File(dir, "issue").apply {
            writeBytes(Cipher.getInstance("AES/CTR/NoPadding").apply { init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv)) }.doFinal(plain))
        }
        File(dir, "iv").writeBytes(iv)
        val reader = PdfDocumentBytesReader(file, key) { throw it }
        (ranges + (16L to 16L) + (2040L to 8L)).forEach { (offset, size) ->
            assertArrayEquals("bytes $offset+$size", plain.copyOfRange(offset.toInt(), (offset + size).toInt()), reader.read(offset, size))
        }
        // without a key the bytes are read as stored
        val stored = PdfDocumentBytesReader(file, null) { throw it }
        assertArrayEquals(file.readBytes().copyOfRange(37, 137), stored.read(37, 100))
    }
}
