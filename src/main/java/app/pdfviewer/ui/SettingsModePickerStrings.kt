package app.pdfviewer.ui

/**
 * Human readable strings presented on [SettingsModePickerView].
 *
 * @property scrollModeHeader Label of the section which has the purpose to
 * group items which configure [ScrollMode].
 * @property scrollModeSwipe Label of the [ScrollMode.SWIPE] that will allow user
 * to identify this mode.
 * @property scrollModeScroll Label of the [ScrollMode.SCROLL] that will allow user
 * to identify this mode.
 *
 * @property pageDirectionHeader Label of the section which has the purpose to
 * group items which configure [ScrollDirection].
 * @property pageDirectionHorizontal Label of the [ScrollDirection.HORIZONTAL]
 * that will allow user to identify this direction.
 * @property pageDirectionVertical Label of the [ScrollDirection.VERTICAL] that
 * will allow user to identify this direction.
 */
data class SettingsModePickerStrings(
    val scrollModeHeader: String,
    val scrollModeSwipe: String,
    val scrollModeScroll: String,
    val pageDirectionHeader: String,
    val pageDirectionHorizontal: String,
    val pageDirectionVertical: String
)
