/*
 * Shows a list of rubrics of one RubricsType, optionally scoped to a parent rubric id, and turns
 * presenter callbacks into list updates, error panels, snackbars and navigation. The bundle built
 * by createArguments is read lazily into type, id and title, and the type and id also build the
 * RubricsPresenter. The view binding exists only between onCreateView and onDestroyView, so every
 * view-state method must run inside that window. Retry callbacks in the error and subscription
 * panels all call back into presenter.loadRubrics, and every navigation call is guarded by
 * isNavigationEnabled.
 */
package com.fenrivex.presentation.rubrics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseAppBarFragment
import app.base.ScrollMode
import app.base.createClickListener
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.R
import com.fenrivex.model.common.data.RubricsType
import com.fenrivex.presentation.documentList.MagazineListFragment
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment
import app.databinding.RecyclerErrorBinding
import app.magazine.repository.ContentLink
import app.rubrics.CategoryAdapter
import app.rubrics.CategoryItem
import app.rubrics.RubricsPresenter
import app.rubrics.RubricsView
import settings.Language2
import app.strings.StringKey
import app.strings.getTranslationName
import app.util.AppMode
import app.util.getLongOrDefault
import app.util.openInBrowser
import app.util.showSnackbar

class RubricsFragment : BaseAppBarFragment<RubricsView, RubricsPresenter>(), RubricsView {

    /**
     * The type is stored as an enum ordinal. If arguments is null the type falls back to
     * MAGAZINES, but if a bundle exists without the key, getInt returns 0 and values()[0] is used.
     * The ordinal must also fall within the current enum's range.
     */
    private val rubricsTypeLazy = lazy {
        arguments?.getInt(ARG_RUBRICS_TYPE)?.let { RubricsType.values()[it] } ?: RubricsType.MAGAZINES
    }

    /**
     * Null is the default, so a bundle built without rubricId yields a null id, and that null is
     * passed on to the presenter.
     */
    private val rubricIdLazy = lazy {
        arguments?.getLongOrDefault(ARG_RUBRIC_ID, null)
    }

    private val rubricTitleLazy = lazy {
        arguments?.getString(ARG_RUBRIC_TITLE, null)
    }

    /**
     * Throws if it is touched before onCreateView or after onDestroyView, because the backing
     * field is null outside that window.
     */
    private val binding get() = _binding!!
    private var _binding: RecyclerErrorBinding? = null

    private val rubricId get() = rubricIdLazy.value
    private val rubricTitle get() = rubricTitleLazy.value
    private val rubricsType get() = rubricsTypeLazy.value

    private lateinit var rubricsAdapter: CategoryAdapter

    /**
     * An explicit title always wins. Otherwise, magazines with an English account get
     * magazines_title and newspapers get newspapers_title in any language. Every other case falls
     * to categories_title, including magazines with a non-English account.
     */
    private fun getDefaultTitle(accountLanguage: Language2): String {
        return rubricTitle
            ?: if (rubricsType == RubricsType.MAGAZINES && accountLanguage == Language2.ENGLISH) {
                appNavigator.getString(getTranslationName(StringKey.magazines_title))
            } else if (rubricsType == RubricsType.NEWSPAPERS) {
                appNavigator.getString(getTranslationName(StringKey.newspapers_title))
            } else {
                appNavigator.getString(getTranslationName(StringKey.categories_title))
            }
    }

    private fun setupRecyclerView() {
        // The adapter starts empty and is filled later by showCategories. A row click is only
        // forwarded to the presenter, which decides whether to call openLink or openRubric.
        rubricsAdapter = CategoryAdapter(emptyList())
        rubricsAdapter.setCategoryClickListener { presenter.onRubricClicked(it) }
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = rubricsAdapter

        val separator = DividerItemDecoration(context, LinearLayoutManager.VERTICAL)
        // The double-bang throws if the divider drawable cannot be resolved.
        separator.setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.divider)!!)
        binding.recyclerView.addItemDecoration(separator)
    }

    private fun setupToolbar() {
        // ScrollMode.NONE and setScrollFlags(false) keep the bar from collapsing. The title reads
        // presenter.getAccountLanguage(), so the presenter must already be available when
        // onViewBound runs.
        appBar.configureCollapsing(requireView(), ScrollMode.NONE) {
            initialize()
            setTitle(getDefaultTitle(presenter.getAccountLanguage()))
            setNavigationIcon2(onClick = this@RubricsFragment.createClickListener())
            setScrollFlags(false)
        }

        // Reselecting the current bottom tab re-expands the app bar instead of doing nothing.
        bottomBar.reselectCurrentTab()
        bottomBar.setOnReselectListener { appBar.setExpanded(true) }
    }

    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        setupToolbar()
        setupRecyclerView()
    }

    /**
     * Opens the magazine list for the link, with the title the presenter supplies.
     */
    override fun openLink(link: ContentLink, title: String) {
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.action_preFetch_to_listFragment,
                MagazineListFragment.newArguments(
                    link,
                    title
                )
            )
        }
    }

    /**
     * Pushes another instance of this fragment, so nested rubrics are browsed one level per
     * destination, each with its own id and title.
     */
    override fun openRubric(rubricsType: RubricsType, rubricId: Long, title: String) {
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.action_preFetch_to_rubricsFragment,
                RubricsFragment.createArguments(
                    rubricsType,
                    rubricId,
                    title
                )
            )
        }
    }

    fun openTrialExpired(mode: AppMode) {
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.action_prefetchFragment_to_trialExpiredFragment,
                TrialExpiredFragment.newArgs(mode)
            )
        }
    }

    /**
     * The type and the possibly null id are fixed when the presenter is built, so a top-level
     * listing and a nested listing differ only by these arguments.
     */
    override fun createPresenter() = RubricsPresenter(rubricsType, rubricId)

    override fun showCategories(rubrics: List<CategoryItem>) {
        // Both error panels are hidden first, so a successful reload clears an earlier retry or
        // subscription screen.
        binding.errorView.hide()
        binding.subscriptionView.hide()
        rubricsAdapter.setCategories(rubrics)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = RecyclerErrorBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // The adapter is detached before super and the binding is nulled after it, so the
        // RecyclerView does not keep the adapter past the view's life.
        binding.recyclerView.adapter = null
        super.onDestroyView()
        _binding = null
    }

    override fun setLoading(show: Boolean) {
        if (show) appBar.showProgress() else appBar.hideProgress()
    }

    /**
     * The snackbar errors are transient and leave the current list in place, unlike the
     * panel-based errors further down.
     */
    override fun showGenericErrorView() {
        val snackbar = Snackbar.make(
            binding.recyclerView,
            appNavigator.getString(getTranslationName(StringKey.error_no_data_toast_title)),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    override fun showConnectivityErrorView() {
        val snackbar = Snackbar.make(
            binding.recyclerView,
            appNavigator.getString(getTranslationName(StringKey.error_no_connectivity_toast_title)),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    override fun showMaintenanceView() {
        val snackbar = Snackbar.make(
            binding.recyclerView,
            appNavigator.getString(getTranslationName(StringKey.error_maintenance_view_message)),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    override fun showAndroidRedirect() {
        // Opens the store's subscription management page in an external browser.
        requireContext().openInBrowser("https://play.google.com/store/account/subscriptions")
    }

    override fun showRetryConnectivity() {
        binding.subscriptionView.hide()
        // The retry action calls back into loadRubrics, which runs the whole load again.
        binding.errorView.showNoConnectivity { presenter?.loadRubrics() }
    }

    override fun showRetry() {
        binding.subscriptionView.hide()
        binding.errorView.showNoData { presenter?.loadRubrics() }
    }

    override fun showErrorMessage(errorMessage: String) {
        val snackbar = Snackbar.make(
            binding.recyclerView,
            errorMessage,
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    override fun showMaintenanceScreen() {
        binding.subscriptionView.hide()
        binding.errorView.showMaintenance {
            presenter?.loadRubrics()
        }
    }

    override fun showSubscriptionUpsell() {
        binding.errorView.hide()
        // The list is emptied so that stale categories are not visible behind the subscription
        // panel.
        rubricsAdapter.setCategories(emptyList())

        binding.subscriptionView.showCanceledWebSubscription {
            // The panel's action reports to the presenter through onPlatformResolved rather than
            // reloading directly.
            presenter.onPlatformResolved()
        }
    }

    override fun showSubscriptionRequired() {
        binding.errorView.hide()
        rubricsAdapter.setCategories(emptyList())
        // Unlike the upsell, this panel is shown without an action callback.
        binding.subscriptionView.showNoActiveSubscription()
    }

    override fun showExternalLoginError() {
        binding.errorView.hide()
        rubricsAdapter.setCategories(emptyList())

        binding.subscriptionView.showUserBlocked {
            presenter?.loadRubrics()
        }
    }

    override fun showUnknownError() {
        val snackbar = Snackbar.make(
            binding.recyclerView,
            appNavigator.getString(getTranslationName(StringKey.error_unable_to_process)),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    // Navigation is only allowed while this fragment is the current destination.
    override fun isNavigationEnabled(): Boolean {
        return findNavController().currentDestination?.id == R.id.rubricsFragment
    }

    fun goBack() {
        if (isNavigationEnabled()) {
            // Uses an explicit navigation action instead of popBackStack, and does nothing if
            // another destination is current.
            findNavController().navigate(R.id.action_rubricsFragment_to_preFetchFragment)
        }
    }

    companion object {
        private const val ARG_RUBRICS_TYPE = "rubricsType"
        private const val ARG_RUBRIC_ID = "rubricId"
        private const val ARG_RUBRIC_TITLE = "rubricTitle"

        fun createArguments(
            rubricsType: RubricsType,
            rubricId: Long? = null,
            rubricTitle: String? = null
        ): Bundle {
            val bundle = Bundle()
            // Storing the ordinal ties saved bundles to the enum order. Reordering RubricsType
            // would change which type an existing bundle restores.
            bundle.putInt(ARG_RUBRICS_TYPE, rubricsType.ordinal)
            // Null values are left out entirely, so the reading side gets its defaults instead of
            // a stored null.
            rubricId?.let { bundle.putLong(ARG_RUBRIC_ID, it) }
            rubricTitle?.let { bundle.putString(ARG_RUBRIC_TITLE, it) }
            return bundle
        }
    }
}
