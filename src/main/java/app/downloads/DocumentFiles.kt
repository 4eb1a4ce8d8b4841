package app.downloads

import app.download.DownloadProgress
import app.download.DownloadState
import app.download.PdfFileStorage
import app.tracking.md5
import app.tracking.toHexString
import com.fenrivex.model.common.data.FileMetaData
import java.io.File

/**
 * Reports the file as a finished download. A 2048-byte file gives 2048 of 2048 bytes at 100
 * percent. A missing file has length 0, so 0 of 0 still reads as complete.
 */
fun PdfFileStorage.fileMetaData(file: File): FileMetaData {
    val length = file.length()
    return FileMetaData(
        outputFile = file,
        isTemp = isInCacheDir(file),
        downloadProgress = DownloadProgress(
            totalBytes = length,
            bytesReceived = length,
            progress = 100,
            state = DownloadState.completed
        )
    )
}

/**
 * The document id is used unchanged as the file key.
 */
fun key(documentId: String) = documentId

/**
 * The same id and URL always give the same name: for id "abc", "abc." plus the hex MD5 of the URL
 * plus ".pdf". A changed URL gives a new name.
 */
fun cacheFileName(documentId: String, pdfUrl: String) =
    "" + prefixOf(documentId) + pdfUrl.md5().toHexString() + ".pdf"

fun PdfFileStorage.deleteOldFiles(documentId: String, supportedFileName: String) {
    // listFiles returns null when the directory is missing, and then nothing is deleted.
    val files = pdfCacheDir.listFiles()
    // With id "abc", "abc" and "abc.old.pdf" are deleted, but "abcd.pdf" is not, since the prefix
    // includes the dot. Failed deletes are ignored.
    files?.filter { isOldFile(it.name, documentId, supportedFileName) }?.forEach { it.delete() }
}

/**
 * validates old one name e.g. abc.***** or abc; a name starting with abc. that equals the supportedFileName is excluded
 */
private fun isOldFile(
    fileName: String,
    documentId: String,
    supportedFileName: String
): Boolean =
    fileName == documentId || (fileName.startsWith(prefixOf(documentId)) && fileName != supportedFileName)


/**
 * appends a dot(.) to the string argument
 * @param value file id, giving the prefix of names like id.extension
 */
fun prefixOf(value: String): String = "$value."
