/*
 * Describes one download job whose identity is its id alone, so url, outputFile and tag never
 * affect equality or hashing.
 */
package app.download

import java.io.File

class Download(val id: String, val url: String, val outputFile: File, val tag: String?) {

    override fun equals(other: Any?): Boolean {
        // Two downloads with the same id but different urls are equal, so they share one key in
        // the manager's pool.
        return this === other || javaClass == other?.javaClass && id == (other as Download).id
    }

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String {
        return "Download(id='$id', url='$url', outputFile=$outputFile, tag=$tag)"
    }

}
