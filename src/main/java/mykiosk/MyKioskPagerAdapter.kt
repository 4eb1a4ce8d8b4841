/*
 * Pages the my-kiosk tabs. Each position shows its tab's title and a new library list fragment for
 * that tab's library type, in the order of the given list.
 */
package mykiosk

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.library.list.LibraryFragment

/**
 * One library list for each tab of my kiosk.
 */
class MyKioskPagerAdapter(
    private val tabs: List<MyKioskTab>,
    fm: FragmentManager,
    behavior: Int
) : FragmentPagerAdapter(fm, behavior) {

    override fun getCount(): Int = tabs.size

    override fun getPageTitle(position: Int): CharSequence = tabs[position].title

    override fun getItem(position: Int): Fragment = LibraryFragment.newInstance(tabs[position].libraryType)
}
