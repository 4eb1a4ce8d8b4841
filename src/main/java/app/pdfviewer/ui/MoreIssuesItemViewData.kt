/*
 * Data for one card: name, cover, click ids and cover size.
 */
package app.pdfviewer.ui

data class MoreIssuesItemViewData(
    val id: String,
    val coverUrl: String,
    val publicationName: String,
    val groupName: String,
    val width: Int,
    val height: Int,
)
