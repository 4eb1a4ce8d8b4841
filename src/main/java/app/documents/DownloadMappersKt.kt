/*
 * Converts between GroupDownloads and GroupDownloadsViewData by copying the fields one to one. The
 * view data adds an isSelected flag, and converting back drops it. The list version marks an item
 * selected when selectedGroupDownloads contains it, which is an equals check that scans the whole
 * list for each item.
 */
package app.documents

import com.fenrivex.model.common.data.GroupDownloads

fun List<GroupDownloads>.toViewDataList(selectedGroupDownloads: List<GroupDownloads>): List<GroupDownloadsViewData> {
    return map { it.toViewData(isSelected = selectedGroupDownloads.contains(it)) }
}

fun GroupDownloadsViewData.toGroupDownloads(): GroupDownloads =
    GroupDownloads(
        id = id,
        name = name,
        isFollowing = isFollowing,
        covers = covers,
        documents = documents
    )

fun GroupDownloads.toViewData(isSelected: Boolean): GroupDownloadsViewData =
    GroupDownloadsViewData(
        id = id,
        name = name,
        isFollowing = isFollowing,
        covers = covers,
        documents = documents,
        isSelected = isSelected
    )
