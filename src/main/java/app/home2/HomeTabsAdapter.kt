/*
 * Pager adapter with one page per HomeTabItem in list order. Each page's title comes from its
 * item, and its fragment class is chosen by the item's tab.
 */
package app.home2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.home.HomeContentFragment
import app.magazines.list.MagazineListFragment2
import app.newspapers.NewspapersFragment

class HomeTabsAdapter(
	private val items: List<HomeTabItem>,
	fm: FragmentManager,
	behavior: Int
) : FragmentPagerAdapter(fm, behavior) {

	override fun getCount(): Int = items.size

	override fun getPageTitle(position: Int): CharSequence? = items[position].title

	/**
	 * FragmentPagerAdapter calls this only when no fragment exists yet for the position. The
	 * exhaustive when forces a new HomeTab value to be given a fragment here.
	 */
	override fun getItem(position: Int): Fragment {
		return when (items[position].tab) {
			HomeTab.EXPLORE -> HomeContentFragment()
			HomeTab.MAGAZINES -> MagazineListFragment2()
			HomeTab.NEWSPAPERS -> NewspapersFragment()
		}
	}
}
