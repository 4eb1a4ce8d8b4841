/*
 * Keeps a sorted list of bookmarked page numbers in memory and stores it as bookmarks.json in
 * outputDir through fileStore, passing secretKey on each read and write. The suspend functions
 * switch to Dispatchers.IO and call private helpers. The first access of any kind loads the file,
 * creating it first if absent, and sets loaded. After that, adds and removes change the in-memory
 * list and rewrite the whole file.
 */
package app.bookmarks

import com.github.barteksc.pdfviewer.A_2
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.File
import javax.crypto.SecretKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class BookmarkStore(private val outputDir: File, private val secretKey: SecretKey?) : BookmarksRemoteSource {
    private val storage = Dispatchers.IO
    private val fileStore = A_2.a.fileLoader
    private val bookmarksFile = File(outputDir, "bookmarks.json")
    private val gson = GsonBuilder().setLenient().create()
    private val pages = mutableListOf<Int>()
    private var loaded = false

    override suspend fun saveBookmark(page: Int) = withContext(storage) {
        addPage(page)
    }

    override suspend fun deleteBookmark(page: Int) = withContext(storage) {
        removePage(page)
    }

    /**
     * Fetch the saved bookmarks as a list of page numbers
     * @return a List<Int> with the page numbers for the bookmarks set
     */
    override suspend fun fetchBookmarks(): List<Int> = withContext(storage) {
        return@withContext currentBookmarks()
    }

    /**
     * Synchronized on the store, so calls from different IO threads run load, change and rewrite
     * one at a time.
     */
    @Synchronized
    private fun addPage(page: Int) {
        if (!loaded) loadBookmarks()
        pages.add(page)
        // Example: pages [3, 7] plus 5 becomes [3, 5, 7], and toString writes that as text that
        // Gson reads back as a JSON array.
        pages.sort()
        fileStore.saveText(pages.toString(), bookmarksFile, secretKey)
    }

    @Synchronized
    private fun removePage(page: Int) {
        if (!loaded) loadBookmarks()
        // Only the first matching entry is removed. An absent page leaves the list as it is, but
        // the file is still rewritten.
        pages.remove(page)
        fileStore.saveText(pages.toString(), bookmarksFile, secretKey)
    }

    private fun ensureFileExists() {
        if (!bookmarksFile.exists()) {
            bookmarksFile.createNewFile()
            // pages is still empty at this point, so a new file holds [].
            fileStore.saveText(pages.toString(), bookmarksFile, secretKey)
        }
    }

    private fun currentBookmarks(): List<Int> {
        return if (loaded) pages else loadBookmarks()
    }

    private fun loadBookmarks(): List<Int> {
        ensureFileExists()
        val text = fileStore.readFile(bookmarksFile, secretKey).decodeToString()
        val bookmarks = parseBookmarks(text)
        loaded = true
        replaceBookmarks(bookmarks)
        return bookmarks
    }

    private fun parseBookmarks(value: String): List<Int> {
        // Gson is lenient here, and a null result, such as one from empty text, becomes an empty
        // list.
        return gson.fromJson<List<Int>>(value, BookmarkListType().type) ?: emptyList()
    }

    private fun replaceBookmarks(bookmarks: List<Int>) {
        pages.clear()
        pages.addAll(bookmarks)
    }

    private class BookmarkListType : TypeToken<List<Int>>()

    companion object
}
