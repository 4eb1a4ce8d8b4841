/*
 * Works out where a fixed document's PDF lives and reports its availability as FileMetaData,
 * trying a finished file at the resolved path first, then an active download tagged
 * FIXED_DOWNLOAD_TAG, then an inactive or error placeholder. createFixedDocument first moves any
 * file found under the cache name built from id and URL into the current location before running
 * the same check. Readiness checks and byte transfers are suspend calls wrapped in runBlocking, so
 * every method that touches them blocks its caller. Deletion clears the resolved file, or failing
 * that the cache entry of the same id.
 */
package app.downloads

import app.documents2.ProtectedFileResolver
import app.download.DownloadManager
import app.download.DownloadProgress
import app.download.DownloadState
import app.download.PdfFileStorage
import app.download.deleteRecursively
import app.download.moveInto
import com.github.barteksc.pdfviewer.PdfiumDownloadManager
import com.fenrivex.model.common.cache.EmptyCacheException
import com.fenrivex.model.common.data.FileMetaData
import kotlinx.coroutines.runBlocking
import java.io.File
import app.logging.Logger
import pdf.source.ofUrl
import io.reactivex.Flowable

class FixedDocumentRepository(
    private val fileManager: PdfFileStorage,
    private val downloadsManager: DownloadManager,
    private val getPdfFileInteractor: ProtectedFileResolver,
    private val pdfiumDownloadManager: PdfiumDownloadManager
) {

    fun createFixedDocument(documentId: String, documentUrl: String): FileMetaData {

        // key returns the id unchanged, and the resolver maps it to the document's target file.
        val documentFilePath = getPdfFileInteractor.resolveFile(key(documentId))
        // The cache name is the id, a dot, the hex MD5 of the URL and ".pdf", so "42" gives
        // "42.<hash>.pdf".
        val oldFilePath = fileManager.getCacheFile(cacheFileName(documentId, documentUrl))

        val hasOldCacheFile = oldFilePath.exists()

        if (hasOldCacheFile) {
            logMessage("Creating new fixed document file. Found file in temp folder, moving it to internal file dir ${documentId}")
            // Removes other cache entries named exactly by the id or starting with "id.", keeping
            // the file about to be moved.
            fileManager.deleteOldFiles(documentId, oldFilePath.name)
            val newDocumentFolder = fileManager.getCacheFile(documentFilePath.getName())
            val newDocumentFile = File(newDocumentFolder, documentFilePath.getName())
            newDocumentFolder.mkdirs()

            oldFilePath.renameTo(newDocumentFolder)
            File(newDocumentFolder, cacheFileName(documentId, documentUrl)).renameTo(newDocumentFile)


            // fileMetaData reads the folder's length and marks it completed at 100 percent, with
            // isTemp set only while it sits in the cache dir.
            val oldFileMetaData = fileManager.fileMetaData(newDocumentFolder)

            // Copies the old cache file's bytes, range by range, into a file of the resolved name
            // inside the folder after it has been moved into pdfDir.
            moveDownloadedFile(oldFile = File(oldFilePath, cacheFileName(documentId, documentUrl)), newFile = File(resolveFileMetaData(oldFileMetaData).outputFile, documentFilePath.getName()))

        }

        // Availability is decided by pdfium's readiness check on the resolved path, whether or not
        // a move happened above.
        val availableOffline = hasCachedFile(documentUrl, documentFilePath)

        if (availableOffline) {
            logMessage("Creating new fixed document file. Found file in internal file system.")
            // Both byte counts equal the file length, so progress reads as complete.
            return fileManager.fileMetaData(documentFilePath)
        } else {
            logMessage("Creating new inactive fixed document file.")
            val progress = DownloadProgress(state = DownloadState.ofInitial(false))
            return FileMetaData(documentFilePath, false, progress)
        }
    }

    fun getDocumentFileMetaData(documentId: String, documentUrl: String?): FileMetaData {
        logMessage("Getting Document File Meta Data for ${documentId}")
        val documentFilePath = getPdfFileInteractor.resolveFile(key(documentId))

        // A null URL skips the cache check and goes straight to the download lookup.
        val availableOffline = documentUrl != null && hasCachedFile(documentUrl, documentFilePath)

        if (availableOffline) {
            logMessage("Found file in internal file system.")
            return fileManager.fileMetaData(documentFilePath)
        } else {
            val dl = downloadsManager.findDownload(documentId, FIXED_DOWNLOAD_TAG)

            if (dl != null) {
                // The pair gives the download record and a snapshot of its progress.
                val (download, progress) = dl
                logMessage("Found file in Downloads.")
                return FileMetaData(
                    download.outputFile,
                    isTemp = false,
                    downloadProgress = progress
                )
            } else {
                logMessage("No file found, creating a new inactive download with ERROR state.")
                val progress =
                    DownloadProgress(state = DownloadState.ofError(EmptyCacheException()))
                return FileMetaData(documentFilePath, false, progress)
            }
        }
    }

    fun observeDocumentFileMetaData(
        documentId: String,
        documentUrl: String
    ): Flowable<FileMetaData> {
        logMessage("Getting Document File Meta Data for ${documentId}")
        val documentFilePath = getPdfFileInteractor.resolveFile(key(documentId))

        val availableOffline = hasCachedFile(documentUrl, documentFilePath)

        if (availableOffline) {
            logMessage("Found file in internal file system.")
            return Flowable.just(fileManager.fileMetaData(documentFilePath))
        } else {
            val dl = downloadsManager.getDownloadFlowable(documentId, FIXED_DOWNLOAD_TAG)

            if (dl != null) {
                val (download, progress) = dl
                logMessage("Found file in Downloads.")
                // Each progress emission from the download is rewrapped, so subscribers follow it
                // until the download stream ends.
                return progress.map { FileMetaData(download.outputFile, isTemp = false, downloadProgress = it) }
            } else {
                logMessage("No file found, returning inactive download with ERROR state.")
                val progress =
                    DownloadProgress(state = DownloadState.ofError(EmptyCacheException()))
                return Flowable.just(FileMetaData(documentFilePath, false, progress))
            }
        }
    }

    fun observeAllFileMetaData(): Flowable<Map<String, FileMetaData>> {
        // Keeps only fixed-document downloads and rekeys them by id; if two share an id, associate
        // keeps the later one.
        return downloadsManager.observeAll()
            .map { map ->
                map.filterKeys { it.tag == FIXED_DOWNLOAD_TAG }.entries.associate { (download, flow) ->
                    download.id to FileMetaData(download.outputFile, isTemp = false, downloadProgress = flow)
                }
            }

    }

    /**
     * Unlike getDocumentFileMetaData, active downloads are not consulted here, so anything
     * unfinished reports an error state.
     */
    fun getFixedDocumentMetaData(id: String, documentUrl: String): FileMetaData {
        val documentFilePath = getPdfFileInteractor.resolveFile(key(id))
        val availableOffline = hasCachedFile(documentUrl, documentFilePath)

        if (availableOffline) {
            return fileManager.fileMetaData(documentFilePath)
        }

        val progress = DownloadProgress(state = DownloadState.ofError(EmptyCacheException()))

        return FileMetaData(documentFilePath, isTemp = false, downloadProgress = progress)
    }


    fun deleteFiles(id: String): Boolean {
        val fixedFile = getPdfFileInteractor.resolveFile(id)
        // The || short-circuits, so the cache entry is deleted only when deleting the resolved
        // file returns false; the result is true if either deletion succeeds.
        return fixedFile.deleteRecursively() || fileManager.getCacheFile(id).deleteRecursively()
    }

    fun deleteFiles(ids: List<String>): Map<String, Boolean> {
        // Repeated ids end up as a single key in the map, with a deletion attempted for each
        // occurrence.
        return ids.associateWith { deleteFiles(it) }
    }

    fun clearCache() {
        fileManager.clearPdfDirs()
    }

    private fun logMessage(message: String) {
        Logger.tag("DOWNLOADS").i(message)
    }

    private fun resolveFileMetaData(metaData: FileMetaData): FileMetaData {
        // Rereading metadata after the move makes the length and isTemp reflect pdfDir rather than
        // the cache.
        val pdfFile = metaData.outputFile.moveInto(fileManager.pdfDir)
        return fileManager.fileMetaData(pdfFile)
    }

    // An interrupted check counts as not cached.
    private fun hasCachedFile(documentUrl: String, file: File): Boolean = try {
        // Only InterruptedException is caught; other exceptions from the check reach the caller.
        runBlocking {
            pdfiumDownloadManager.isDownloadReady(ofUrl(documentUrl, file))
        }
    } catch (e: InterruptedException) {
        false
    }

    private fun moveDownloadedFile(oldFile: File, newFile: File) {
        // Blocks until the whole transfer finishes, so the move step above completes before the
        // readiness check runs.
        runBlocking {
            pdfiumDownloadManager.transferByteRanges(oldFile, newFile)
        }
    }

    companion object {
        /**
         * Separates fixed-document downloads from other entries held by the shared
         * DownloadManager.
         */
        private const val FIXED_DOWNLOAD_TAG = "FIXED_DOWNLOAD_TAG"
    }

}
