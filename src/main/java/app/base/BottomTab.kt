/*
 * Names the four bottom tabs that MainBottomNav tracks as the current selection.
 */
package app.base

enum class BottomTab { HOME, KIOSK, DOWNLOADS, SEARCH }
