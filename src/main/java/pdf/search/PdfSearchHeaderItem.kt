/*
 * A list row that only carries a title, used as a section header.
 */
package pdf.search

data class PdfSearchHeaderItem(val title: String) : SearchListItem()
