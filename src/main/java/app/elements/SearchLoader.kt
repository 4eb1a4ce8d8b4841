/*
 * Loads a list of strings from search.json in outputDir, asking the file store to download it from
 * url only when the file is absent. The content is read back through the store with the secret
 * key, decoded as text and parsed leniently by Gson into a List<String>.
 */
package app.elements

import app.storage.EncryptedFileStore
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException
import javax.crypto.SecretKey

class SearchLoader(
        private val url: String,
        private val outputDir: File,
        private val fileLoader: EncryptedFileStore,
        private val headers: Map<String, String>,
        private val secretKey: SecretKey?
) {

    private val searchFile = File(outputDir, "search.json")
    private val gson: Gson = GsonBuilder().setLenient().create()

    @Throws(IOException::class)
    fun load(): List<String> {
        try {
            return if (searchFile.exists()) {
                readCached()
            } else {
                fetchAndRead()
            }
        } catch (e: Exception) {
            throw e
        }
    }

    @Throws(IOException::class)
    fun loadCached(): List<String> {
        try {
            return readCached()
        } catch (e: Exception) {
            throw e
        }
    }

    private fun fetchAndRead(): List<String> {
        fileLoader.downloadFile(url, searchFile, secretKey, headers)
        return readCached()
    }

    private fun readCached(): List<String> {
        return parseResults(fileLoader.readFile(searchFile, secretKey).decodeToString())
    }

    @Throws(IOException::class)
    private fun parseResults(jsonString: String): List<String> {
        // Gson returns null for empty input, and that case is raised as an IOException instead of
        // being returned.
        return gson.fromJson(jsonString, SearchResultsType().type)
                ?: throw IOException("Unable to parse text json.")
    }

    /**
     * Subclassing TypeToken keeps the List<String> element type available at runtime for Gson.
     */
    private class SearchResultsType : TypeToken<List<String>>()

    companion object {

        private val TAG = SearchLoader::class.java.simpleName
    }
}
