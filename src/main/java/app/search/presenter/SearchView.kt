/*
 * Display contract the search presenter drives, with two mutually exclusive search states.
 */
package app.search.presenter

import app.base.BaseView

interface SearchView : BaseView {

    /**
     * @see SearchPresenter.onSearchCleared
     */
    fun showSearchCleared()
    fun showSearchEmpty()
}
