/*
 * Contract for a reader screen that other code drives. It covers showing the cover, progress,
 * errors, registration and search results, toggling the toolbar, reloading, applying
 * DocumentViewOptions and closing.
 */
package pdfviewer

import app.base.BaseView
import com.fenrivex.model.common.data.SearchItem

interface ReaderView : BaseView {

    fun showCover(coverUrl: String)

    fun showErrorMessage()

    fun showRegistration()

    fun reloadDocument()

    fun showLoadingError()

    fun hideToolbar()

    fun hideProgress()

    fun closeView()

    fun setToolbarVisible(show: Boolean)

    fun dismissDialog()

    fun openMagazine(magazineId: String, groupName: String)

    fun refreshPages()

    fun applyOptions(options: DocumentViewOptions)

    fun showProgress()

    fun showSearchResults(data: List<SearchItem>)
}
