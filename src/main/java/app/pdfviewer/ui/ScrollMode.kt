/*
 * One of two scroll modes, reported through ScrollSettingsListener.onScrollModeChanged.
 */
package app.pdfviewer.ui

enum class ScrollMode {
    SWIPE,
    SCROLL
}
