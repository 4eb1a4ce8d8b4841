/*
 * Sealed serializable base holding a document source's output file, directory and optional key.
 */
package pdf.source

import java.io.File
import java.io.Serializable
import javax.crypto.SecretKey

sealed class AbstractDocumentSource (
        val output: File,
        val outputDir: File,
        val secretKey: SecretKey?
) : Serializable
