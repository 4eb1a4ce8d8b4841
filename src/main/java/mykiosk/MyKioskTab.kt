package mykiosk

import com.fenrivex.model.common.data.LibraryType

/**
 * One tab of my kiosk: its translated title and the library it lists.
 */
data class MyKioskTab(val title: String, val libraryType: LibraryType)
