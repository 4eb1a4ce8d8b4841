/*
 * Document source backed by a local file, passing blank output paths and no key to the base.
 * Equality and hashing use only file, and reading file before it is set throws, as lateinit
 * requires.
 */
package pdf.source

import app.elements.Elements
import java.io.File

open class FileDocumentSource protected constructor() : AbstractDocumentSource(File(""), File(""), null) {

    lateinit var file: File
        private set
    lateinit var pdfFile: Elements
        private set

    override fun toString(): String {
        return "FileDocumentSource(file=$file)"
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FileDocumentSource

        if (file != other.file) return false

        return true
    }

    override fun hashCode(): Int {
        return file.hashCode()
    }
}
