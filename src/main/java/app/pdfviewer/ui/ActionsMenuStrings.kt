package app.pdfviewer.ui

/**
 * Human readable strings presented on [SettingsActionsMenuView].
 *
 * @property bookmarksTitle Title of the item which opens the document bookmarks.
 * @property pageOverviewTitle Title of the item which opens the document page
 * overview.
 * @property extractTextTitle Title of the item which starts the process of text
 * extraction.
 *
 * @property settingsTitle Title of the item which opens the PDF viewer settings.
 */
data class SettingsActionsMenuViewStrings(
    val bookmarksTitle: String,
    val pageOverviewTitle: String,
    val extractTextTitle: String,
    val settingsTitle: String
)
