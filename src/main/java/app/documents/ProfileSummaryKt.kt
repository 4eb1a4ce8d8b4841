/*
 * Converts a ProfileDownloads into ProfileDownloadsViewData, copying the profile fields and
 * mapping its group downloads.
 */
package app.documents

import com.fenrivex.model.common.data.GroupDownloads
import com.fenrivex.model.common.data.ProfileDownloads

fun ProfileDownloads.toProfileSummary(
    selectedGroupDownloads : List<GroupDownloads> = emptyList()
) : ProfileDownloadsViewData {
    // Group downloads go through toViewDataList with selectedGroupDownloads, which defaults to an
    // empty list when no selection is given.
    return ProfileDownloadsViewData(
        id = id,
        name = name,
        pushNotification = pushNotification,
        emailNotification = emailNotification,
        email = email,
        gender = gender,
        birthYear = birthYear,
        language = language,
        avatar = avatar,
        isActive = isActive,
        isDefault = isDefault,
        groupDownloads = groupDownloads.toViewDataList(selectedGroupDownloads)
    )
}
