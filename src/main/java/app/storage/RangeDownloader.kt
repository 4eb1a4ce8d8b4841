/*
 * Downloads a remote resource into a local file in fixed-size chunks using HTTP Range requests,
 * optionally AES-CTR-encrypting bytes as they are written, and records finished chunks through
 * ByteRangeDao so a later instance can resume. Construction fetches the content length, plans the
 * chunks, then either restores saved chunk status and IV or creates and stores a fresh IV. Each
 * public download call returns a cold Flow; collecting it groups the unfinished chunks of the
 * requested range into contiguous runs, fetches each run with one request, writes it at its
 * absolute offset and emits progress. Chunk status and the running byte count are mutable state
 * shared across those calls.
 */
package app.storage

import android.util.Log
import app.progress.CtrIv
import app.progress.scaleProgress
import app.progress2.DownloadProgress
import app.storage.ChunkStatus.DONE
import java.io.File
import java.io.RandomAccessFile
import java.net.URL
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import kotlin.math.ceil
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.flow

open class RangeDownloader(
    private val dao: ByteRangeDao,
    url: String,
    headers: Map<String, String>,
    private val file: File,
    private val key: SecretKey?,
) {

    private val tag: String = RangeDownloader::class.java.simpleName

    private val source: UrlHeaderSource = UrlHeaderSource(
        url = URL(url),
        headers = headers
    )
    /**
     * Fetched once during construction; chunk planning, restore checks and progress percentages
     * all depend on it.
     */
    val totalLength: Long = source.fetchContentLength()
    private var downloadedBytes = 0L

    /**
     * Assigned in init only when a key is present; initCipherAt returns before reading it when the
     * key is null.
     */
    private lateinit var iv: ByteArray
    private val ivFile: File = File(file.parentFile, "iv").apply { createNewFile() }
    private var cipher: Cipher = Cipher.getInstance("AES/CTR/NoPadding")
    /**
     * Must be initialised before the init block, because restoring state marks entries of this
     * list as DONE.
     */
    private val chunks: List<Chunk> = planChunks(totalLength)

    init {
        if (canRestoreState()) {
            restoreDownloadState()
        } else {
            prepareNewDownload()
        }
    }

    /**
     * An empty range yields true because the loop never runs.
     */
    private fun isRangeDone(range: IntRange): Boolean {
        for (i in range) {
            if (chunks[i].status != DONE) return false
        }
        return true
    }

    private fun canRestoreState(): Boolean {
        val fileLength = dao.getTotalLength(file.absolutePath)
        val fileSourceLength = dao.getLastModified(file.absolutePath)

        // Saved state is reused only if the server length matches the stored length and the stored
        // timestamp matches the local file's current lastModified.
        val ret = totalLength == fileLength && fileSourceLength == file.lastModified()
        Log.i(tag, "Can restore download state = $ret, " +
                " fileLength = $fileLength," +
                " fileSourceLength = $totalLength," +
                " lastModified = $fileSourceLength," +
                " file.lastModified() = ${file.lastModified()}"
        )
        return ret
    }

    private fun toChunkRange(offset: Long, size: Long): IntRange {
        // The end index is inclusive. Offset 100000 with size 300000 gives 399999 / 262144 = 1, so
        // chunks 0..1.
        return (offset / CHUNK_SIZE).toInt()..((offset + size - 1) / CHUNK_SIZE).toInt()
    }

    /**
     * The flow is cold, so each collection starts a new download; conflate drops stale updates for
     * slow collectors and distinctUntilChangedBy passes only updates whose percent changed.
     */
    private fun rangeFlow(offset: Long, size: Long): Flow<DownloadProgress> =
        flow {
            downloadRange(this, offset, size)
        }
            .conflate()
            .distinctUntilChangedBy {
                it.percent
            }

    private suspend fun downloadRange(
        collector: FlowCollector<DownloadProgress>,
        offset: Long,
        size: Long
    ) {

        try {
            // Each inner list is a contiguous run of unfinished chunks, fetched with a single
            // request.
            val chunksToDownload = groupPendingChunks(toChunkRange(offset, size))
            for (it in chunksToDownload)
                downloadChunks2(collector, it)
            Log.d(tag, "Downloaded $downloadedBytes bytes")
        }
        catch (e: Exception) {
            val downloadedBytes_ = downloadedBytes
            // Progress counted for a partly written chunk is discarded by recomputing the count
            // from DONE chunks only, so the saved state and counter agree before the exception is
            // rethrown.
            downloadedBytes = downloadedBytesFor(downloadedChunkIndices().size)
            saveState()
            Log.e(
                tag, "Error occurred on downloading byte range: $e" +
                        ", restoring totalDownloadedBytes from $downloadedBytes_ to $downloadedBytes"
            )
            e.printStackTrace()
            throw e
        }
    }

    private suspend fun downloadChunks2(
        collector: FlowCollector<DownloadProgress>,
        chunks: List<Chunk>
    ) {
        if (chunks.isEmpty()) {
            Log.w(
                tag,
                "Unable to download empty chunks in downloadChunks(). Make sure you are preparing chunks correctly."
            )
            return
        }
        // Spans from the first chunk's start to the last chunk's end, so one Range request covers
        // the whole run.
        val requestedBytes = chunks.first().range.first..chunks.last().range.last // eg: 2..7

        var totalDownloadedBytes = 0L
        val raf = RandomAccessFile(file, "rw")
        try {
        val outputStream = source.openStream(
            requestedBytes.rangeHeader
        )
        try {
        val buffer = ByteArray(8192)
        var bytesRead: Int
        // Seeking and positioning the cipher at the same absolute offset makes each written byte
        // depend only on its position, so runs can be fetched in any order or resumed.
        raf.seek(requestedBytes.first)
        initCipherAt(requestedBytes.first)

        while (outputStream.read(buffer).also { bytesRead = it } >= 0) {
            writeChunk(raf, buffer, bytesRead)
            totalDownloadedBytes += bytesRead
            downloadedBytes += bytesRead
            updateChunkStatus(chunks, totalDownloadedBytes)
            val percent = scaleProgress(downloadedBytes, totalLength)
            // The 100 percent update is held back here and emitted once after the last chunk is
            // marked DONE and saved.
            if (percent != 100)
                collector.emit(
                    DownloadProgress(
                        bytes = downloadedBytes,
                        total = totalLength,
                        percent = percent,
                    )
                )

        }
        finishCipher(raf)
        } finally {
            outputStream.close()
        }
        } finally {
            raf.close()
        }

        // The last chunk of the run is never marked inside the loop, so it is finished only after
        // the stream ends without error.
        chunks.last().status = DONE
        saveState()
        collector.emit(
            DownloadProgress(
                bytes = downloadedBytes,
                total = totalLength,
                percent = scaleProgress(downloadedBytes, totalLength)
            )
        )
        Log.d(tag, "Downloaded $totalDownloadedBytes bytes, with ${chunks.size} chunks")
    }

    /**
     * Example: range 0..5 with chunks 1 and 3 DONE gives [[0],[2],[4,5]]; lastChunk moves only on
     * unfinished chunks, so an index gap greater than one starts a new run.
     */
    private fun groupPendingChunks(range: IntRange): List<List<Chunk>> {

        val pendingChunks = mutableListOf<MutableList<Chunk>>()

        var lastChunk: Chunk? = null
        for (it in range) {
            val chunk = chunks[it]
            if (lastChunk == null) lastChunk = chunk
            if (chunk.status != DONE) {

                val cannotAppend =
                    pendingChunks.isEmpty() || chunk.index - lastChunk.index > 1

                if (cannotAppend) pendingChunks.add(mutableListOf())

                pendingChunks.last().add(chunk)
                lastChunk = chunk
            }
        }

        return pendingChunks
    }

    /** Indices of the chunks that are already downloaded. */
    private fun downloadedChunkIndices(): Set<Int> =
        chunks.filter { it.status == DONE }.map { it.index }.toSet()

    /**
     * Example: length 600000 gives three chunks with the last spanning 524288..600000; with all
     * DONE, 3*262144 - 262144 + 75712 = 600000.
     */
    private fun downloadedBytesFor(downloadedChunksCount: Int): Long {
        var n = downloadedChunksCount * CHUNK_SIZE
        if (chunks.isNotEmpty() && chunks.last().status == DONE) {
            n = n - CHUNK_SIZE + chunks.last().range.rangeLength()
        }
        return n
    }

    /**
     * CTR keystream position is derived from the byte offset: offset 100 gives block 6 and skip 4,
     * so four bytes of keystream are consumed before real data.
     */
    private fun initCipherAt(writeOffset: Long) {

        if (key == null) return

        val BLOCK_SIZE = 16
        val blockIndex = writeOffset / BLOCK_SIZE
        val skip = (writeOffset % BLOCK_SIZE).toInt();

        // The counter IV for the starting block comes from CtrIv.ivForBlock applied to the stored
        // base IV.
        val streamIv = CtrIv.ivForBlock(iv, blockIndex)

        val spec = IvParameterSpec(streamIv)
        cipher.init(Cipher.ENCRYPT_MODE, key, spec)

        if (skip > 0) {
            val skipBytes = ByteArray(skip)
            cipher.update(skipBytes, 0, skip)  // discard skipped bytes
        }
    }

    /**
     * Initialising without an IV lets the cipher generate one, which is persisted to ivFile so a
     * restored download uses the same keystream.
     */
    private fun prepareNewDownload() {
        if (key != null) {
            cipher.init(Cipher.ENCRYPT_MODE, key)
            iv = cipher.iv

            val ivWriter = RandomAccessFile(ivFile, "rw")
            ivWriter.write(iv, 0, iv.size)
            ivWriter.close()
        }

        Log.i(tag, "Prepared new download")
    }

    /**
     * Reads back the 16-byte IV written by prepareNewDownload, then marks the stored chunk indices
     * DONE.
     */
    private fun restoreDownloadState() {
        if (key != null) {
            val ivReader = RandomAccessFile(ivFile, "r")
            iv = ByteArray(16)
            ivReader.read(iv, 0, iv.size)
            ivReader.close()
        }

        val chunkIndices = dao.getChunkIndices(file.absolutePath)
        chunks.filter { chunkIndices.contains(it.index) }.forEach { it.status = DONE }
        downloadedBytes = downloadedBytesFor(chunkIndices.size)

        Log.i(tag, "Restored $downloadedBytes bytes with ${chunkIndices.size} chunks")
    }

    /**
     * Stores exactly the values canRestoreState later compares, plus the DONE chunk indices.
     */
    private fun saveState() {
        dao.save(
            filePath = file.absolutePath,
            totalLength = totalLength,
            lastModified = file.lastModified(),
            chunkIndices = downloadedChunkIndices()
        )
    }

    /**
     * The index is relative to the current run: with three chunks, 262144 bytes marks chunks[0]
     * and 524288 marks chunks[1]; the last is excluded here and marked by downloadChunks2 after
     * the stream ends.
     */
    private fun updateChunkStatus(chunks: List<Chunk>, downloadedBytes: Long) {
        val index = (downloadedBytes / CHUNK_SIZE) - 1L
        if (index >= 0 && index < chunks.size - 1) {
            val it = chunks[index.toInt()]
            if (it.status != DONE) {
                it.status = DONE
                saveState()
            }
        }
    }

    private fun writeChunk(raf: RandomAccessFile, buffer: ByteArray, bytesRead: Int) {
        if (key != null) {
            val out = cipher.update(buffer, 0, bytesRead)
            raf.write(out, 0, out.size)
        } else {
            raf.write(buffer, 0, bytesRead)
        }
    }

    /**
     * With CTR and no padding, any remaining output from doFinal is appended to the file.
     */
    private fun finishCipher(raf: RandomAccessFile) {
        if (key != null) {
            val finalData = cipher.doFinal()
            if (finalData != null && finalData.isNotEmpty()) raf.write(finalData)
        }
    }

    /**
     * Both download calls and isRangeDownloaded map byte offsets to chunk indices through
     * toChunkRange.
     */
    open fun downloadAll(): Flow<DownloadProgress> = rangeFlow(0, totalLength)

    open suspend fun fetchRange(offset: Long, size: Long): Flow<DownloadProgress> =
        rangeFlow(offset, size)

    open fun isRangeDownloaded(offset: Long, size: Long): Boolean =
        isRangeDone(toChunkRange(offset, size))

    companion object ChunkPlanner {

        // 256 KiB per chunk; also the unit for progress restoration and per-run chunk marking.
        private const val CHUNK_SIZE = 262144L

        fun planChunks(
            length: Long,
            chunkSize: Long = CHUNK_SIZE,
            downloadStatus: ChunkStatus = ChunkStatus.NONE
        ): List<Chunk> {
            val chunks = mutableListOf<Chunk>()
            for (it in 0 until chunkCount(length, chunkSize)) {
                val start = it * chunkSize
                val endRaw = start + chunkSize
                // Example: length 600000 gives ranges 0..262143, 262144..524287 and
                // 524288..600000.
                val end = if (endRaw <= length) endRaw - 1 else length
                chunks.add(
                    Chunk(
                        index = it,
                        range = start..end,
                        status = downloadStatus,
                    )
                )
            }
            return chunks
        }

        // Rounds up so a partial final chunk still counts, for example 600000 bytes gives 3.
        fun chunkCount(length: Long, chunkSize: Long = CHUNK_SIZE): Int =
            ceil(length / chunkSize.toDouble()).toInt()
    }
}
