/*
 * Holds the text of a placeholder list row for a list with nothing to show. Each factory maps a
 * fixed string key to its translation name and resolves it through AppResources right away. The
 * message is therefore fixed when the row is created, and showing the text in another language
 * needs a new instance.
 */
package app.list

import app.strings.StringKey
import app.strings.TranslationNames
import app.util.AppResources

data class EmptyItemViewData(
    val message: String
) : ListItem {

    companion object {

        fun forNoBookmarks(resources: AppResources) = EmptyItemViewData(
            resources.getString(TranslationNames.getTranslationName(StringKey.kiosk_no_bookmarks_subtitle))
        )

        fun forNoFavorites(resources: AppResources) = EmptyItemViewData(
            resources.getString(TranslationNames.getTranslationName(StringKey.kiosk_no_favorites_subtitle))
        )

        fun forNoFollows(resources: AppResources) = EmptyItemViewData(
            resources.getString(TranslationNames.getTranslationName(StringKey.kiosk_no_follows_subtitle))
        )

        fun forNoHiddenTitles(resources: AppResources) = EmptyItemViewData(
            resources.getString(TranslationNames.getTranslationName(StringKey.kiosk_no_hidden_titles_subtitle))
        )

        fun forEmptyDocumentList(resources: AppResources) = EmptyItemViewData(
            resources.getString(TranslationNames.getTranslationName(StringKey.empty_document_list_message))
        )
    }
}
