package app.profile

import app.list.ListItem
import com.fenrivex.model.common.data.Avatar
import com.fenrivex.model.common.data.Language
import com.fenrivex.model.common.data.Location
import java.io.Serializable

/**
 * A profile as the profile screens show it: a row of the profiles lists and the argument of the
 * profile screen (hence Serializable). ProfileMapper turns it into the stored Profile and back.
 */
data class UserProfile(
    val id: Long,
    val name: String,
    val avatar: Avatar?,
    val email: String?,
    val emailVerifiedAt: String?,
    val gender: String?,
    val birthYear: String?,
    val language: Language?,
    val emailNotifications: Boolean,
    val pushNotifications: Boolean,
    val locations: List<Location>,
    val isActive: Boolean,
    val isMainProfile: Boolean,
    val badgeType: String?
) : ListItem, Serializable {

    /**
     * A profile the account has added but that is not active yet.
     */
    val isInvited: Boolean
        get() = !isActive && !isMainProfile
}
