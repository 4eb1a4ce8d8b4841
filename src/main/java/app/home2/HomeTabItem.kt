/*
 * Builds the home tabs, each pairing a translated title with its HomeTab.
 */
package app.home2

import app.strings.StringKey
import app.strings.getTranslationName
import app.util.AppResources
import settings.Language2

/**
 * One home tab: its translated title and the section HomeTabsAdapter builds for it.
 */
data class HomeTabItem(val title: String, val tab: HomeTab) {

    /**
     * Each factory resolves its title through getTranslationName and the given resources at the
     * moment it is called.
     */
    companion object {
        fun explore(resources: AppResources) =
            HomeTabItem(resources.getString(getTranslationName(StringKey.home_title)), HomeTab.EXPLORE)

        fun magazines(resources: AppResources, language: Language2) =
            HomeTabItem(resources.getString(getTranslationName(StringKey.magazines_title)), HomeTab.MAGAZINES)

        fun newspapers(resources: AppResources) =
            HomeTabItem(resources.getString(getTranslationName(StringKey.newspapers_title)), HomeTab.NEWSPAPERS)
    }
}
