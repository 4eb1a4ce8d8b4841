/*
 * Declares the source of a progress stream for downloading a URL into an output file.
 */
package app.download

import io.reactivex.Flowable
import java.io.File

interface FileDownloader {

    fun downloadFile(
        id: String,
        url: String,
        outputFile: File,
        reDownloadIfExists: Boolean = false
    ): Flowable<DownloadProgress>

}
