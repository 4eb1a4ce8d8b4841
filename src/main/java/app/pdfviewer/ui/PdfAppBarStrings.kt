/*
 * Bundles the page-number label with string sets for settings menus and search view.
 */
package app.pdfviewer.ui

internal data class PdfAppBarStrings(
    val pageNumber: String,
    val settingsActionsMenuViewStrings: SettingsActionsMenuViewStrings,
    val settingsModePickerStrings: SettingsModePickerStrings,
    val searchViewStrings: PdfSearchViewStrings,
)
