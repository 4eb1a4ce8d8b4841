/*
 * Builds linearized sources: a blank one, or one from a URL and an output directory.
 */
package pdf.source

import java.io.File

fun empty() = LinearizedDocumentSource("", "", emptyMap(), File(""))

fun ofUrl(url: String, output: File) = LinearizedDocumentSource(
        url = url,
        detailsUrl = "",
        headers = emptyMap(),
        output = output
)
