package app.search

import androidx.fragment.app.Fragment

/**
 * One result tab: its title and the fragment that shows its results.
 */
class SearchResultTabViewData(
    val tabTitle: String,
    val fragment: Fragment
)
