/*
 * Fetches a document's details JSON and caches it as details.json in outputDir through
 * EncryptedFileStore. It reads the file back through the same store with the same secretKey.
 * getDetails uses the cached file when it exists and downloads only when it is absent, while
 * loadCachedDetails never downloads. Parsing goes through fromDto, and a null result is turned
 * into an IOException. Any failure is logged with the file path and rethrown.
 */
package com.github.barteksc.pdfviewer

import android.util.Log
import app.storage.EncryptedFileStore
import com.google.gson.GsonBuilder
import java.io.File
import java.io.IOException
import javax.crypto.SecretKey

class DocumentDetailsLoader(
    private val url: String,
    private val outputDir: File,
    private val fileLoader: EncryptedFileStore,
    private val headers : Map<String, String>,
    private val secretKey: SecretKey?
) {

    private val detailsFile = File(outputDir, "details.json")
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    /**
     * The file is read back after downloading, so the returned value is what the cache now holds.
     */
    private fun downloadDetails(): DocumentDetails {
        fileLoader.downloadFile(url, detailsFile, secretKey, headers)
        return readCachedDetails()
    }

    private fun parseDetails(value: String): DocumentDetails {
        return fromDto(gson.fromJson(value, DataResult::class.java))
            ?: throw IOException("Unable to parse document details json.")
    }

    private fun readCachedDetails(): DocumentDetails {
        val data = fileLoader.readFile(detailsFile, secretKey).decodeToString()
        return parseDetails(data)
    }

    /**
     * A cached file that exists but fails to read or parse is not downloaded again; the exception
     * reaches the caller.
     */
    fun getDetails(): DocumentDetails {
        return try {
            if (detailsFile.exists()) {
                readCachedDetails()
            } else {
                downloadDetails()
            }
        } catch (ex: Exception) {
            Log.e(TAG, "getDetails: $detailsFile $ex")
            throw ex
        }
    }

    fun loadCachedDetails(): DocumentDetails {
        return try {
            readCachedDetails()
        } catch (ex: Exception) {
            Log.e(TAG, "getDetails: $detailsFile $ex")
            throw ex
        }
    }

    companion object {
        private val TAG = DocumentDetailsLoader::class.java.simpleName
    }
}
