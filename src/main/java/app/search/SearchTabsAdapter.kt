/*
 * Backs a tabbed pager with a fixed list of result tabs: each position returns that tab's stored
 * fragment and its tabTitle, and behaviour passes straight to FragmentPagerAdapter.
 */
package app.search

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class SearchTabsAdapter(
    private val searchResults: List<SearchResultTabViewData>,
    fm: FragmentManager,
    behaviour: Int
) : FragmentPagerAdapter(fm, behaviour) {
    override fun getCount(): Int = searchResults.size

    override fun getItem(position: Int): Fragment = searchResults[position].fragment

    override fun getPageTitle(position: Int): CharSequence? = searchResults[position].tabTitle
}
