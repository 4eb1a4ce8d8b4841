/*
 * Lets the presenter set the checked state of the two switches on the view.
 */
package library.presenter

import app.base.BaseView

interface LibraryView : BaseView {
  fun setNotificationsChecked(checked: Boolean)

  fun setAutoUpdateChecked(checked: Boolean)
}
