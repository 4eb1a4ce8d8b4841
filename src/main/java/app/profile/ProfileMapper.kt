/*
 * Converts between the stored Profile and the screen's UserProfile, and builds the rows of the
 * profiles lists. The badge travels as its type string on the screen side and is wrapped back into
 * a Badge on the way back. The remaining checks read only UserProfile fields.
 */
package app.profile

import app.list.ListItem
import app.strings.StringKey
import app.strings.getTranslationName
import com.fenrivex.R
import com.fenrivex.model.common.data.Badge
import com.fenrivex.model.common.data.DEFAULT_MAX_PROFILES_LIST_SIZE
import com.fenrivex.model.common.data.EMPTY_PROFILE_ID
import com.fenrivex.model.common.data.Profile
import com.fenrivex.model.common.data.isExclamationBadge

/**
 * A Profile with no badge gives a null badgeType. emailNotification and isDefault are renamed here
 * to emailNotifications and isMainProfile.
 */
fun Profile.toUserProfile(): UserProfile = UserProfile(
    id = id,
    name = name,
    avatar = avatar,
    email = email,
    emailVerifiedAt = emailVerifiedAt,
    gender = gender,
    birthYear = birthYear,
    language = language,
    emailNotifications = emailNotification,
    pushNotifications = pushNotification,
    locations = locations,
    isActive = isActive,
    isMainProfile = isDefault,
    badgeType = badge?.type
)

/**
 * Arguments bind by position. Reordering them would swap fields of the same type without any
 * error, such as the Booleans pushNotifications and emailNotifications.
 */
fun UserProfile.toProfile(): Profile = Profile(
    id,
    name,
    pushNotifications,
    emailNotifications,
    email,
    emailVerifiedAt,
    gender,
    birthYear,
    language,
    avatar,
    isActive,
    isMainProfile,
    locations,
    badgeType?.let { Badge(it) }
)

/**
 * Maps the stored profiles to the rows of the profiles lists.
 */
object ProfileMapper {

    fun toUserProfile(profile: Profile): UserProfile = profile.toUserProfile()

    fun toEditProfile(profile: UserProfile): Profile = profile.toProfile()

    /**
     * The profiles, followed by the "add profile" row while fewer than maxProfiles exist.
     */
    fun toUserProfiles(profiles: List<Profile>, maxProfiles: Int): List<ListItem> {
        val items = mutableListOf<ListItem>()
        profiles.mapTo(items) { it.toUserProfile() }
        // With maxProfiles 5, three profiles give four items, the last one being the add row. Five
        // or more profiles give only the profile rows.
        if (profiles.size < maxProfiles) {
            items.add(ProgressItem(getTranslationName(StringKey.profile_add_profile_title), R.drawable.ic_add_profile))
        }
        return items
    }

    // Uses the default limit for lists whose caller passes no maximum.
    fun toListItems(profiles: List<Profile>): List<ListItem> =
        toUserProfiles(profiles, DEFAULT_MAX_PROFILES_LIST_SIZE)

    // A profile that is neither active nor the main profile is invited, and it is not editable.
    fun isEditable(profile: UserProfile): Boolean = !profile.isInvited

    fun isIncomplete(profile: UserProfile): Boolean = profile.badgeType?.let { Badge(it) }.isExclamationBadge()

    fun isNewProfile(profile: UserProfile): Boolean = profile.id == EMPTY_PROFILE_ID
}
