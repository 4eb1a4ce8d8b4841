package app.keyboard

import java.io.File

object DirectoryUtils {

    /**
     * Creates the directory the file goes in, with its parents. Returns that directory, or null
     * when it doesn't exist and can't be made.
     */
    fun ensureDirectory(file: File): File? {
        val directory = file.parentFile ?: return null
        return if (directory.isDirectory || directory.mkdirs()) directory else null
    }
}
