/*
 * Holds one profile's data for the downloads list together with its group downloads; only id,
 * pushNotification, isDefault and groupDownloads are read-only.
 */
package app.documents

import com.fenrivex.model.common.data.Avatar
import com.fenrivex.model.common.data.Language

data class ProfileDownloadsViewData(
    val id: Long,
    var name: String,
    val pushNotification: Boolean,
    var emailNotification: Boolean,
    var email: String?,
    var gender: String?,
    var birthYear: String?,
    var language: Language?,
    var avatar: Avatar?,
    var isActive: Boolean,
    val isDefault: Boolean,
    val groupDownloads: List<GroupDownloadsViewData>
)
