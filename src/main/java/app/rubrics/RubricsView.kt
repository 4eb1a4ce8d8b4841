/*
 * Declares what the rubrics screen must do for RubricsPresenter: show or open categories, toggle
 * loading, and display the presenter's error, retry, maintenance and subscription states.
 */
package app.rubrics

import com.fenrivex.model.common.data.RubricsType
import app.base.BaseView
import app.magazine.repository.ContentLink

interface RubricsView : BaseView {

    fun showCategories(rubrics: List<CategoryItem>)

    fun openRubric(rubricsType: RubricsType, rubricId: Long, title: String)

    fun openLink(link: ContentLink, title: String)

    fun setLoading(show: Boolean)

    fun showGenericErrorView()

    fun showConnectivityErrorView()

    fun showMaintenanceView()

    fun showAndroidRedirect()

    fun showRetryConnectivity()

    fun showRetry()

    /**
     * Receives the server's message text when a subscription reactivation fails.
     */
    fun showErrorMessage(errorMessage: String)

    fun showMaintenanceScreen()

    fun showSubscriptionUpsell()

    fun showSubscriptionRequired()

    fun showExternalLoginError()

    fun showUnknownError()
}
