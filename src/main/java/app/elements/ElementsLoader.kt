/*
 * Loads the page elements for one url. When elements.json already exists in outputDir it is
 * reused; otherwise the file store is first asked to download it there. Either way, the content is
 * read back through the store with the same secret key, decoded as text, parsed leniently by Gson
 * and mapped to Elements.
 */
package app.elements

import android.util.Log
import app.storage.EncryptedFileStore
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.io.IOException
import javax.crypto.SecretKey

class ElementsLoader(
        private val url: String,
        private val outputDir: File,
        private val fileLoader: EncryptedFileStore,
        private val headers: Map<String, String>,
        private val secretKey: SecretKey?,
) {

    private val elementsFile = File(outputDir, "elements.json")
    private val gson: Gson = GsonBuilder().setLenient().create()

    @Throws(IOException::class)
    fun load(): Elements {
        try {
            return if (elementsFile.exists()) {
                readCached()
            } else {
                fetchAndParse()
            }
        } catch (e: Exception) {
            // Logs the url and the file, then rethrows the same exception, so callers can receive
            // non-IO exceptions as well.
            Log.e(TAG, "Cannot load elements text, url: $url, file: $elementsFile, Exception: $e")
            throw e
        }
    }

    private fun fetchAndParse(): Elements {
        fileLoader.downloadFile(url, elementsFile, secretKey, headers)
        return readCached()
    }

    private fun readCached(): Elements {
        return parseElements(fileLoader.readFile(elementsFile, secretKey).decodeToString())
    }

    @Throws(IOException::class)
    private fun parseElements(jsonString: String): Elements {
        val mappedResult = gson.fromJson(jsonString, ElementsDataResult::class.java)
        // A null from the mapper means a dimension or the element list was missing, and it is
        // raised as an IOException.
        return mappedResult.toElements() ?: throw IOException("Unable to parse text json.")
    }

    companion object {

        private val TAG = ElementsLoader::class.java.simpleName
    }
}
