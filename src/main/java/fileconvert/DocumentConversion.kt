/*
 * Builds a ConvertedDocument from the receiver's context and storage directory.
 */
package fileconvert

fun PdfStrings.toFileMetaData(): ConvertedDocument =
    ConvertedDocument(context, storageDir())
