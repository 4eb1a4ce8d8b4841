/*
 * URL-based document source with headers, an optional password and a key. The given output becomes
 * outputDir, and output is a same-named file inside it, so /a/doc gives /a/doc/doc. Equality and
 * hashing compare url alone.
 */
package pdf.source

import java.io.File
import javax.crypto.SecretKey

class LinearizedDocumentSource(
        val url: String,
        val detailsUrl: String,
        val headers: Map<String, String> = emptyMap(),
        output: File,
        val password: String? = null,
        secretKey: SecretKey? = null
) : AbstractDocumentSource(
        output = File(output, output.name),
        outputDir = output,
        secretKey = secretKey
) {
    override fun toString(): String {
        return "DocumentSource(url='$url')"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LinearizedDocumentSource

        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        return url.hashCode()
    }
}
