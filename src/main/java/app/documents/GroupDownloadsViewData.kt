/*
 * Holds a group's downloads for display, adding a mutable isSelected flag to GroupDownloads'
 * fields.
 */
package app.documents

import com.fenrivex.model.common.data.Covers
import com.fenrivex.model.common.data.DocumentDownloads

data class GroupDownloadsViewData(
    val id: Long,
    val name: String,
    val isFollowing: Boolean,
    val covers: Covers?,
    val documents: List<DocumentDownloads>,
    var isSelected: Boolean
)
