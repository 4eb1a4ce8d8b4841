/*
 * Identifies the home pages; HomeTabsAdapter maps each value to its fragment.
 */
package app.home2

enum class HomeTab {
	EXPLORE,
	MAGAZINES,
	NEWSPAPERS
}
