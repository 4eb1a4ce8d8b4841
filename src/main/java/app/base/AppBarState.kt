/*
 * Enumerates app bar states: expansion, pinning and placement relative to the toolbar.
 */
package app.base

enum class AppBarState {
    EXPANDED,
    COLLAPSED,
    TOOLBAR_PINNED,
    OVER_TOOLBAR,
    BELOW_TOOLBAR
}
