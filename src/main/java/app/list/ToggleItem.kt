/*
 * Describes the toggle rows of the dropdown: two label keys, an icon and a check state, with
 * factories for the favorite, follow and hidden toggles. DropdownArrayAdapter resolves the labels
 * through AppResources and flips isChecked in place on click unless isTrialMode is set.
 */
package app.list

import app.strings.StringKey
import app.strings.TranslationNames
import com.fenrivex.R

/**
 * Dropdown item that switches between a checked and an unchecked text.
 */
data class ToggleItem(
  override val id: Int,
  val textChecked: String,
  val textUnchecked: String,
  override val icon: Int?,
  var isChecked: Boolean,
  val isEnabled: Boolean,
  val isTrialMode: Boolean
) : DropdownItem(id, icon) {

  /**
   * The labels are translation names computed once, when the companion is first used; the adapter
   * turns them into the displayed text.
   */
  companion object {
    val favoriteLabel: String = TranslationNames.getTranslationName(StringKey.magazine_favorite)
    val addToFavoritesLabel: String = TranslationNames.getTranslationName(StringKey.magazine_to_favorites)
    val followingLabel: String = TranslationNames.getTranslationName(StringKey.publication_group_following)
    val followLabel: String = TranslationNames.getTranslationName(StringKey.publication_group_follow)
    val hiddenTitleLabel: String = TranslationNames.getTranslationName(StringKey.publication_group_hidden_title)
    val hideTitleLabel: String = TranslationNames.getTranslationName(StringKey.publication_group_hide_title)

    /**
     * In trial mode the disabled icon is chosen and isEnabled is forced to true, so the button
     * stays clickable while the adapter blocks the flip and grays the text.
     */
    fun createFavoriteToggle(
        itemId: Int,
        isFavorite: Boolean,
        isEnabled: Boolean,
        isTrialMode: Boolean
    ) = ToggleItem(
        itemId,
        favoriteLabel,
        addToFavoritesLabel,
        if (isTrialMode) R.drawable.ic_favorite_mark_disabled_16dp else
            R.drawable.ic_favorite_mark_selectable_16dp,
        isFavorite,
        isEnabled || isTrialMode,
        isTrialMode
    )

    fun createFollowToggle(
        itemId: Int,
        isFollowing: Boolean,
        isEnabled: Boolean,
        isTrialMode: Boolean
    ) = ToggleItem(
        itemId,
        followingLabel,
        followLabel,
        if (isTrialMode) R.drawable.ic_follow_mark_disabled_16dp else
            R.drawable.ic_follow_mark_selectable_16dp,
        isFollowing,
        isEnabled || isTrialMode,
        isTrialMode
    )

    /**
     * Always enabled, unlike the other two factories, which take an isEnabled argument.
     */
    fun createHiddenToggle(
        itemId: Int,
        isHidden: Boolean,
        isTrialMode: Boolean
    ) = ToggleItem(
        itemId,
        hiddenTitleLabel,
        hideTitleLabel,
        if (isTrialMode) R.drawable.ic_hidden_mark_disabled_16dp else
            R.drawable.ic_hidden_mark_selectable_16dp,
        isHidden,
        true,
        isTrialMode
    )
  }
}
