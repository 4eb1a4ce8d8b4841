package mykiosk

import app.base.BaseView

/**
 * The my-kiosk screen: one tab for each library of the profile.
 */
interface MyKioskView : BaseView {
    fun onTabsLoaded(tabs: List<MyKioskTab>)
}
