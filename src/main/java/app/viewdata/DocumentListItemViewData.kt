/*
 * List row for one document; as a ListItem its label is the publication group name and its caption
 * is the share link.
 */
package app.viewdata

import app.list.ListItem
import com.fenrivex.model.common.data.CoverImage

data class DocumentListItemViewData(
        val id: String,
        val parentId: Long,
        val title: String,
        val cover: CoverImage,
        val publicationGroupName: String,
        val publicationGroupId: Long,
        val shareLink: String
) : AbstractTopSearchItem(), ListItem {

    override val label: String get() = publicationGroupName

    override val caption: String get() = shareLink
}
