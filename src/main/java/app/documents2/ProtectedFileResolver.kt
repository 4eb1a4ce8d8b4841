package app.documents2

import app.download.PdfFileStorage
import java.io.File

/**
 * Resolves the effective file for a document.
 *
 * If a password-protected copy exists locally, it is used instead of the regular file.
 */
open class ProtectedFileResolver(
    private val fileManager: PdfFileStorage
) {

    /**
     * Returns the stored file for the given name.
     *
     * If there's a password-protected file, it will be returned instead of the
     * clear file.
     */
    open fun resolveFile(name: String): File {
        // For "report" this looks for "report_password_protected". ProtectedFileTokenProvider
        // tests for the same suffix.
        val protectedName = name + "_password_protected"
        // Existence is checked in pdfDir, and the chosen name is then handed to getPdfFile.
        val fileName = if (File(fileManager.pdfDir, protectedName).exists()) {
            protectedName
        } else {
            name
        }
        return fileManager.getPdfFile(fileName)
    }
}
