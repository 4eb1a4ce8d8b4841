package app.storage

import android.content.Context
import androidx.core.content.edit

/**
 * Remembers, per downloaded file path, the length of the whole file, the file's modification time
 * when its chunks were recorded, and which chunks are complete, so a range download can resume.
 */
class ByteRangeDao(context: Context) {

    private val preferences = context.getSharedPreferences(
        "com.fenrivex.ByteRangePreferencesStore",
        Context.MODE_PRIVATE
    )

    fun getTotalLength(filePath: String): Long = preferences.getLong("$filePath$TOTAL_LENGTH", -1L)

    fun getLastModified(filePath: String): Long = preferences.getLong("$filePath$LAST_MODIFIED", -1L)

    fun getChunkIndices(filePath: String): Set<Int> =
        preferences.getStringSet("$filePath$CHUNK_INDICES", null)?.map { it.toInt() }?.toSet() ?: emptySet()

    fun save(filePath: String, totalLength: Long, lastModified: Long, chunkIndices: Set<Int>) {
        preferences.edit {
            putLong("$filePath$TOTAL_LENGTH", totalLength)
            putLong("$filePath$LAST_MODIFIED", lastModified)
            putStringSet("$filePath$CHUNK_INDICES", chunkIndices.map { it.toString() }.toSet())
        }
    }

    private companion object {
        const val TOTAL_LENGTH = ":total_length"
        const val LAST_MODIFIED = ":last_modified"
        const val CHUNK_INDICES = ":chunk_indices"
    }
}
