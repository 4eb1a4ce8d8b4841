package app.profile

import androidx.annotation.DrawableRes
import app.list.ListItem

/**
 * The "add profile" row at the end of the profiles lists: a translation key for its title and
 * its image.
 */
data class ProgressItem(
    val titleKey: String,
    @DrawableRes val imageRes: Int
) : ListItem
