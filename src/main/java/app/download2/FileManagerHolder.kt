/*
 * Keeps a PdfFileStorage in a private field and exposes no members.
 */
package app.download2

import app.download.PdfFileStorage

class FileManagerHolder(private val fileManager: PdfFileStorage)
