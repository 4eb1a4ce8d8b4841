package app.viewdata

/**
 * A saved scroll state: the first visible item and its pixel offset. The default position -1
 * carries no scroll state, so nothing is restored from it.
 */
data class ListPosition(val position: Int = -1, val offset: Int = 0)
