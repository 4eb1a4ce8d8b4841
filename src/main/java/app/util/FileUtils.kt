package app.util

import java.io.File

object FileUtils {

    /**
     * Makes sure the file can be written and read by range: its directory is created and, when
     * missing, the file itself (empty).
     */
    fun prepareFile(file: File) {
        file.parentFile?.mkdirs()
        if (!file.exists()) file.createNewFile()
    }
}
