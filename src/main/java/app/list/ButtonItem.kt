/*
 * Describes a dropdown entry drawn as a labelled button, with factories that fill in fixed
 * translated labels and, for share, an icon.
 */
package app.list

import androidx.annotation.DrawableRes
import app.strings.StringKey
import app.strings.TranslationNames
import com.fenrivex.R

data class ButtonItem(
    override val id: Int,
    val text: String,
    val isActive: Boolean,
    @DrawableRes
    override val icon: Int? = null
) : DropdownItem(id, icon) {
    /**
     * The labels are looked up once, when the companion is initialized, and every factory reuses
     * those strings.
     */
    companion object Factory {
        private val shareTitle = TranslationNames.getTranslationName(StringKey.shortcut_title_share)
        private val showAllLabel = TranslationNames.getTranslationName(StringKey.home_magazine_action_show_all)
        private val readLabel = TranslationNames.getTranslationName(StringKey.home_magazine_action_read)

        /**
         * Only the read entry takes its active flag from the caller and has no icon; share and
         * show all are always active.
         */
        fun createReadItem(itemId: Int, isActive: Boolean) = ButtonItem(
            id = itemId,
            text = readLabel,
            isActive = isActive
        )

        fun createShareItem(itemId: Int) = ButtonItem(
            id = itemId,
            text = shareTitle,
            icon = R.drawable.ic_share,
            isActive = true
        )

        fun createShowAllItem(itemId: Int) = ButtonItem(
            id = itemId,
            text = showAllLabel,
            isActive = true
        )
    }
}
