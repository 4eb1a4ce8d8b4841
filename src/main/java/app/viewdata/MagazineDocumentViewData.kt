/*
 * Carries one magazine document's display fields as a top-search item, with its label and caption
 * taken from its own fields.
 */
package app.viewdata

data class MagazineDocumentViewData(
    val documentId: String,
    val parentId: Long,
    val publicationGroupId: Long,
    val publicationGroupName: String,
    val title: String,
    val cover: String,
    val maxWidth: Int,
    val maxHeight: Int,
    val width: Int,
    val height: Int,
    val shareLink: String,
    val hasBadge: Boolean,
    val isLimitedEdition: Boolean
) : AbstractTopSearchItem() {

    override val label: String
        get() = publicationGroupName

    /**
     * The caption shows the share link, not the title.
     */
    override val caption: String
        get() = shareLink
}
