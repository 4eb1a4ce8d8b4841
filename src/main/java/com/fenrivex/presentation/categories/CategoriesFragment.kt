/*
 * Shows the magazine or newspaper categories in a list and opens a document list when one is
 * tapped. The type comes from the fragment arguments and is handed to the presenter, which then
 * drives the screen through the CategoriesView callbacks: categories, loading, errors, empty state
 * and navigation. initViews builds the app bar, the list and the subscription button. The adapter
 * it creates must exist before the presenter calls showCategories or showEmptyState. Each
 * navigation first checks isCurrentDestination, so no action fires while another destination is
 * current.
 */
package com.fenrivex.presentation.categories

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.core.common.SubscriptionMode
import com.fenrivex.core.common.showMessage
import com.fenrivex.domain.model.AccountLanguage
import com.fenrivex.domain.source.documents.createDocumentListSource
import com.fenrivex.model.common.data.CategoriesType
import com.fenrivex.model.common.data.getListType
import com.fenrivex.news.R
import com.fenrivex.presentation.common.navigation.AppBarMode
import com.fenrivex.presentation.common.navigation.BaseNavigationFragment
import com.fenrivex.presentation.common.navigation.backNavigationAction
import com.fenrivex.presentation.documentList.MagazineListFragment
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment
import kotlinx.android.synthetic.main.fr_categories.*

class CategoriesFragment : BaseNavigationFragment<CategoriesView, CategoriesPresenter>(), CategoriesView {

    companion object {
        fun createArguments(categoriesType: CategoriesType): Bundle {
            // Only the ordinal is stored, and categoriesType reads it back, so reordering the enum
            // changes what saved arguments mean.
            return Bundle().apply { putInt("categoriesType", categoriesType.ordinal) }
        }
    }

    private lateinit var categoriesAdapter: CategoriesAdapter

    // Falls back to magazines when no type was passed in the arguments
    private val categoriesType by lazy {
        // Bundle.getInt returns 0 for a missing key, so a non-null bundle without the key also
        // yields MAGAZINES (ordinal 0). The elvis fallback only covers null arguments.
        arguments?.getInt("categoriesType")?.let { CategoriesType.values()[it] }
            ?: CategoriesType.MAGAZINES
    }

    // MAGAZINES with ENGLISH gives magazines_title, and NEWSPAPERS gives newspapers_title in any
    // language. MAGAZINES in any other language falls through to categories_title.
    @StringRes
    private fun resolveTitleRes(accountLanguage: AccountLanguage) =
        if (categoriesType == CategoriesType.MAGAZINES && accountLanguage == AccountLanguage.ENGLISH) R.string.magazines_title else if (categoriesType == CategoriesType.NEWSPAPERS) R.string.newspapers_title else R.string.categories_title

    private fun setupCategoriesList() {
        // The adapter starts empty; a tap passes the item's id and title on to openDocumentList.
        categoriesAdapter = CategoriesAdapter(emptyList()).apply {
            setOnCategoryClickListener { categoryItem ->
                openDocumentList(categoryItem.categoryId, categoryItem.title)
            }
        }
        categoriesRecyclerView.layoutManager = LinearLayoutManager(context)
        categoriesRecyclerView.adapter = categoriesAdapter
        DividerItemDecoration(
            context,
            DividerItemDecoration.VERTICAL
        ).apply {
            // The !! throws if the divider drawable cannot be resolved.
            setDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.div_categories
                )!!
            )
            categoriesRecyclerView.addItemDecoration(
                this
            )
        }
    }

    private fun setupAppBar() {
        navigationAppBar.configure(view, AppBarMode.FIXED) {
            reset()
            // Reads presenter.accountLanguage, so the presenter must already exist when initViews
            // runs.
            setTitle(
                resolveTitleRes(
                    presenter.accountLanguage
                )
            )
            setNavigationButton(onClick = this@CategoriesFragment.backNavigationAction())
            setScrollingEnabled(true, 13)
        }
        navigationBar.show()
        // Tapping a menu item on the navigation bar expands the app bar again.
        navigationBar.setMenuItemListeners {
            navigationAppBar.setExpanded(true)
        }
    }

    private fun setupSubscriptionButton() {
        subscriptionView.setOnButtonClickListener { navigateToSelectSubscription() }
    }

    private fun navigateToSelectSubscription() {
        if (isCurrentDestination()) {
            findNavController().navigate(R.id.action_categoriesFragment_to_selectSubscriptionFragment)
        }
    }

    fun openDocumentList(categoryId: Long, title: String) {
        if (isCurrentDestination()) {
            // The source pairs the Section for this type with the tapped category id, and the
            // title travels with it.
            val arguments = MagazineListFragment.createArguments(
                createDocumentListSource(
                    categoriesType.getListType(),
                    categoryId
                ),
                title
            )
            findNavController().navigate(R.id.action_categoriesFragment_to_documentListFragment, arguments)
        }
    }

    // The presenter gets the same type that drives the title and the list source.
    override fun createPresenter() = CategoriesPresenter(categoriesType)

    override fun navigateToRegistration() {
        if (isCurrentDestination()) {
            findNavController().navigate(R.id.action_categoriesFragment_to_registrationWithSocialsFragment)
        }
    }

    override fun navigateToTrialExpired(mode: SubscriptionMode) {
        if (isCurrentDestination()) {
            findNavController().navigate(
                R.id.action_categoriesFragment_to_trialExpiredFragment,
                TrialExpiredFragment.createArguments(mode)
            )
        }
    }

    // The error and subscription views are hidden so that only the list is visible.
    override fun showCategories(categories: List<CategoryItem>) {
        errorView.hide()
        subscriptionView.hide()
        categoriesAdapter.setCategories(categories)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) =
        inflater.inflate(R.layout.fr_categories, container, false)

    override fun setLoading(show: Boolean) {
        if (show) {
            navigationAppBar.showProgress()
        } else {
            navigationAppBar.hideProgress()
        }
    }

    // The snackbar is anchored to the list and lasts a short time.
    override fun showNoConnectivityError() {
        Snackbar.make(
            categoriesRecyclerView,
            R.string.error_no_connectivity_toast_title,
            Snackbar.LENGTH_SHORT
        ).showMessage(true)
    }

    override fun showNoDataError() {
        Snackbar.make(categoriesRecyclerView, R.string.error_no_data_toast_title, Snackbar.LENGTH_SHORT).showMessage(true)
    }

    override fun showConnectionError() {
        subscriptionView.hide()
        // Retry goes back to the presenter; the safe call skips it when there is no presenter.
        errorView.showConnectionError { presenter?.onRetry() }
    }

    override fun showLoadError() {
        subscriptionView.hide()
        errorView.showLoadError { presenter?.onRetry() }
    }

    // An empty result clears the list and shows the subscription prompt in its place.
    override fun showEmptyState() {
        errorView.hide()
        categoriesAdapter.setCategories(listOf())
        subscriptionView.show()
    }

    // A null current destination compares unequal, so navigation is skipped.
    override fun isCurrentDestination() = findNavController().currentDestination?.id == R.id.categoriesFragment

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        // Runs the app bar, list and subscription button setup in order.
        setupAppBar()
        setupCategoriesList()
        setupSubscriptionButton()
    }
}
