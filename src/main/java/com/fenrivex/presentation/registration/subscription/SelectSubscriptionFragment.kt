/*
 * Shows a subscription offer screen for SubscriptionPresenter: an app bar with a logo, a
 * horizontal pager of plan descriptions that moves on every three seconds, a price button that
 * starts a purchase, and buttons for restoring or paying on the web. The presenter fills the
 * screen through setSubscriptionDetails and reports outcomes through the view callbacks, which
 * raise snackbars (some with a support-email action), error views or an undo-deletion dialog. View
 * access goes through a binding that exists only between onCreateView and onDestroyView, and
 * onDestroyView stops the auto-scroll before clearing it. Navigation runs only while this fragment
 * is still the current destination.
 */
package com.fenrivex.presentation.registration.subscription

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import app.base.BaseAppBarFragment
import app.base.ScrollMode
import app.core.restartAppActivity
import app.databinding.HomeScreenBinding
import app.strings.StringKey.*
import app.strings.getTranslationName
import subscription.DescriptionAdapter
import app.subscription.SubscriptionPresenter
import subscription.SubscriptionView
import app.tracking.SupportSubject
import app.util.AppMode
import app.util.isPortraitTablet
import app.util.isTablet
import app.util.openInBrowser
import app.util.sendEmail
import app.util.showSnackbar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.fenrivex.R
import com.fenrivex.model.common.data.SubscriptionDetails
import com.fenrivex.presentation.common.views.AlertDialogFragment

class SelectSubscriptionFragment : BaseAppBarFragment<SubscriptionView, SubscriptionPresenter>(),
    SubscriptionView {
    /**
     * Built on the first setCandylandState call and reused after that, so a later call with a
     * different isCandyland value keeps the first message.
     */
    private var undoDeletionDialog: AlertDialogFragment? = null
    /**
     * Null before onCreateView and after onDestroyView. Reading binding in those windows makes
     * checkNotNull throw IllegalStateException, for example from a presenter callback that arrives
     * after the view is gone.
     */
    private var _binding: HomeScreenBinding? = null
    private var purchaseCompleted = false
    private val binding: HomeScreenBinding
        get() = checkNotNull(_binding)
    /**
     * Both flags read the arguments once, on first use, and fall back to false when there are no
     * arguments or the key is absent.
     */
    private val shouldNavigateToHome: Boolean by lazy {
        arguments?.getBoolean(ARG_NAVIGATE_TO_HOME) ?: false
    }
    private val navigatedFromSplash: Boolean by lazy {
        arguments?.getBoolean(ARG_NAVIGATED_FROM_SPLASH) ?: false
    }

    /**
     * setupPager must run before any setSubscriptionDetails call, because it initialises the
     * lateinit descriptionAdapter that the details are pushed into.
     */
    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        setupAppBar()
        setupTexts()
        setupPager()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        _binding = HomeScreenBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The pending auto-scroll is removed and the page callback unregistered before the binding
        // is cleared; otherwise a queued runnable would read binding after it is null and throw.
        handler.removeCallbacks(autoScrollRunnable)
        binding.pager.unregisterOnPageChangeCallback(pageChangeListener)
        _binding = null
    }

    private fun setupAppBar() {
        val context = requireContext()
        // The app bar is fixed only on portrait tablets. Every other layout gets ScrollMode.NONE.
        var scrollMode = ScrollMode.NONE
        if (context.isPortraitTablet()) {
            scrollMode = ScrollMode.FIXED
        }
        appBar.configureCollapsing(requireView(), scrollMode) {
            initialize()
            hideFooter()
            setLogoTopPadding(R.dimen.space_5)
            // this.context is read from the configuration block's receiver, not from the local
            // context above.
            if (this.context.isTablet()) {
                showLogo(R.drawable.logo_fenrivex_correct_responsive)
            } else {
                showLogo(R.drawable.logo_fenrivex)
            }
            setNavigationIcon2 { onBackPressed() }
            setProgressIndeterminate(false)
        }
        bottomBar.hide()
    }

    /**
     * Always reports the back press as handled. When the arguments ask to navigate home, the
     * presenter reloads instead of the nav stack popping.
     */
    override fun onBackPressed(): Boolean {
        if (shouldNavigateToHome) {
            presenter.retryLoad()
        } else {
            findNavController().navigateUp()
        }
        return true
    }

    /**
     * The footer starts with the already-purchased message; setPurchaseButtons may swap it for the
     * Google Play unavailable message.
     */
    private fun setupTexts() {
        binding.footerText.setText(
            appNavigator.getString(
                getTranslationName(subscription_already_purchased_message)
            )
        )
        binding.primaryButton.setText(
            appNavigator.getString(
                getTranslationName(goto_yumpunews_button)
            )
        )
        binding.secondaryButton.setText(
            appNavigator.getString(
                getTranslationName(restore_purchase_button)
            )
        )
    }

    private lateinit var descriptionAdapter: DescriptionAdapter
    private fun setupPager() {
        // Starts with no pages; setSubscriptionDetails supplies the real descriptions.
        descriptionAdapter = DescriptionAdapter(emptyList())
        binding.pager.setAdapter(descriptionAdapter)
        binding.pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL)
        binding.pager.registerOnPageChangeCallback(pageChangeListener)
        // The configure lambda is empty, so the tabs carry no text or icon and act only as a page
        // indicator in step with the pager.
        TabLayoutMediator(
            binding.tabLayout, binding.pager
        ) { _: TabLayout.Tab, _: Int -> }.attach()
    }

    override fun setRestoreEnabled(enable: Boolean) {
        binding.secondaryButton.setEnabled(enable)
    }

    /**
     * setActionsEnabled and setRetryVisible both act on actionButton, which setSubscriptionDetails
     * also labels with the price and wires to the purchase.
     */
    override fun setActionsEnabled(enable: Boolean) {
        binding.actionButton.setEnabled(enable)
    }

    override fun setRetryVisible(show: Boolean) {
        binding.actionButton.setVisibility(if (show) View.VISIBLE else View.GONE)
    }

    override fun setPurchaseButtons(show: Boolean, showGooglePlayErrorMessage: Boolean) {
        // The footer text is chosen by showGooglePlayErrorMessage alone, whether or not the
        // purchase list is shown.
        binding.listLayout.setVisibility(if (show) View.VISIBLE else View.GONE)
        val text = if (showGooglePlayErrorMessage) appNavigator.getString(
            getTranslationName(subscription_google_play_unavailable_message)
        ) else appNavigator.getString(getTranslationName(subscription_already_purchased_message))
        binding.footerText.setText(text)
    }

    override fun setLoading(show: Boolean) {
        if (show) {
            appBar.showProgress()
        } else {
            appBar.hideProgress()
        }
    }

    /**
     * Opens the web payment page in a browser rather than going through the in-app purchase flow.
     */
    private fun openPaymentPage() {
        val context = requireContext()
        context.openInBrowser(PAYMENT_URL)
    }

    /**
     * Bound to the main looper so the auto-scroll runnable touches the pager on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Stays 0 until setSubscriptionDetails sets it from the description list size.
     */
    private var descriptionCount = 0
    private var currentPage = 0

    // Advances the description pager, wrapping around to the first page after the last one
    private val autoScrollRunnable = Runnable {
        // With 3 descriptions and currentPage 2, 2 + 1 == 3, so the pager wraps to page 0. From
        // page 0 it moves to page 1.
        if ((currentPage + 1) == descriptionCount) {
            binding.pager.setCurrentItem(0, true)
        } else {
            binding.pager.setCurrentItem(currentPage + 1, true)
        }
    }
    private val pageChangeListener: ViewPager2.OnPageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {
            // Every selection reschedules the runnable 3000 ms later, including selections the
            // runnable itself causes, which keeps the cycle going. Removing the previous post
            // first leaves at most one pending, so a manual swipe restarts the timer.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPage = position
                handler.removeCallbacks(autoScrollRunnable)
                handler.postDelayed(autoScrollRunnable, 3000)
            }
        }

    fun onModeChanged(mode: AppMode) {
    }

    override fun createPresenter(): SubscriptionPresenter {
        return SubscriptionPresenter()
    }

    fun showRetryButton() {
    }

    override fun setSubscriptionDetails(
        subscriptionDetails: SubscriptionDetails, showInformationView: Boolean,
    ) {
        // Hides any earlier no-plans or no-connectivity error view and shows the offer card in its
        // place.
        binding.errorView.hide()
        binding.card.setVisibility(View.VISIBLE)
        binding.titleText.setVisibility(if (showInformationView) View.VISIBLE else View.GONE)
        descriptionAdapter.setServerItems(subscriptionDetails.description)
        binding.actionButton.setText(
            appNavigator.getFormattedString(
                getTranslationName(price_postfix_month),
                subscriptionDetails.price
            )
        )
        // The click listeners capture this subscriptionDetails. A later call replaces them, so
        // purchases always use the most recently delivered plan's originalJson.
        binding.actionButton.setOnClickListener { v: View? ->
            presenter
                .startPurchase(subscriptionDetails.originalJson)
        }
        binding.primaryButton.setOnClickListener { v: View? -> openPaymentPage() }
        binding.secondaryButton.setOnClickListener { v: View? ->
            presenter?.startRestore()
        }
        binding.titleText.setText(
            java.lang.String.format(
                subscriptionDetails.information,
                subscriptionDetails.price
            )
        )
        // Set after the adapter receives its items, so the auto-scroll wraps at the new page
        // count.
        descriptionCount = subscriptionDetails.description.size
    }

    override fun showReceiptOwnedByAnotherUser() {
        val snackbar = Snackbar.make(
            binding.innerLayout,
            appNavigator.getString(
                getTranslationName(error_subscription_already_connected_title)
            ),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    /**
     * On confirmation the presenter reloads the selected profile. The dialog is shown under a
     * fixed tag on the activity's fragment manager.
     */
    override fun setCandylandState(isCandyland: Boolean) {
        if (undoDeletionDialog == null) {
            undoDeletionDialog = AlertDialogFragment.newInstance(
                appNavigator.getString(getTranslationName(undo_deletion_alert_title)),
                appNavigator.getString(if (isCandyland) getTranslationName(undo_deletion_alert_message_candyland)
                else getTranslationName(
                    undo_deletion_alert_message
                )),
                appNavigator.getString(getTranslationName(undo_deletion_alert_confirm)),
                appNavigator.getString(getTranslationName(undo_deletion_alert_cancel)),
                null,
                { presenter.reloadSelectedProfile() },
                null,
                null,
                null,
                null,
                null
            )
        }
        undoDeletionDialog?.show(requireActivity().supportFragmentManager, "UNDO_ACCOUNT_DELETE_DIALOG_TAG")
    }

    override fun showGenericError() {
        val snackbar = Snackbar.make(
            binding.innerLayout,
            appNavigator.getString(getTranslationName(error_no_data_toast_title)),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    override fun showNetworkError() {
        val snackbar = Snackbar.make(
            binding.innerLayout,
            appNavigator.getString(
                getTranslationName(error_no_connectivity_toast_title)
            ),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    override fun showBuyError() {
        val snackbar = Snackbar.make(
            binding.innerLayout,
            appNavigator.getString(
                getTranslationName(error_retry_to_restore_subscription_title)
            ),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    override fun showRestoreConfirmation(userId: Long, country: String?) {
        // The email subject is built from the user id and country. The long snackbar leaves time
        // to tap the support action, which opens an email to EMAIL_TO_ADDRESS.
        val subject = SupportSubject.buildSubject(userId, country)
        val snackbar = Snackbar.make(
            binding.innerLayout,
            appNavigator.getString(
                getTranslationName(error_restore_failed_contact_support_title)
            ),
            Snackbar.LENGTH_LONG
        )
            .setAction(appNavigator.getString(getTranslationName(account_support_button))) { v: View? ->
                requireActivity().sendEmail(EMAIL_TO_ADDRESS, subject)
            }
        snackbar.showSnackbar(true)
    }

    override fun showErrorDialog(userId: Long, country: String?, errorCode: Int, errorMessage: String) {
        val subject = SupportSubject.buildSubject(userId, country)
        // The error is inserted into the email body as "code: message". For example, code 3 with
        // "Billing unavailable" gives "3: Billing unavailable".
        val text =
            appNavigator.getFormattedString(getTranslationName(billing_error_support_email_body),
                "$errorCode: $errorMessage")
        // Shown as a long snackbar with a support action. Unlike the restore failures, its email
        // carries the error body as well as the subject.
        val snackbar = Snackbar.make(
            binding.innerLayout,
            appNavigator.getString(
                getTranslationName(error_purchase_failed_contact_support)
            ),
            Snackbar.LENGTH_LONG
        )
            .setAction(appNavigator.getString(getTranslationName(account_support_button))) { v: View? ->
                requireActivity().sendEmail(EMAIL_TO_ADDRESS, subject, text)
            }
        snackbar.showSnackbar(true)
    }

    override fun showRestoreError(userId: Long, country: String?) {
        val subject = SupportSubject.buildSubject(userId, country)
        val snackbar = Snackbar.make(
            binding.innerLayout,
            appNavigator.getString(
                getTranslationName(restore_purchase_error)
            ),
            Snackbar.LENGTH_LONG
        )
            .setAction(appNavigator.getString(getTranslationName(account_support_button))) { v: View? ->
                requireActivity().sendEmail(EMAIL_TO_ADDRESS, subject)
            }
        snackbar.showSnackbar(true)
    }

    override fun onAccountLanguageUpdated() {
        // Only navigateToMain reads this flag. It makes the next navigation restart the activity
        // instead of moving within the nav graph.
        purchaseCompleted = true
    }

    /**
     * A completed flag wins over the splash flag: once onAccountLanguageUpdated has run, the
     * activity restarts. Otherwise it goes to profile selection when opened from the splash, and
     * to settings in every other case.
     */
    override fun navigateToMain() {
        if (isNavigationEnabled()) {
            if (purchaseCompleted) {
                requireActivity().restartAppActivity()
            } else if (navigatedFromSplash) {
                findNavController().navigate(R.id.action_selectSubscriptionFragment_to_selectProfileFragment)
            } else {
                findNavController().navigate(R.id.action_selectSubscriptionFragment_to_settingsFragment)
            }
        }
    }

    override fun navigateToSelectProfile() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.action_selectSubscriptionFragment_to_selectProfileFragment)
        }
    }

    /**
     * Navigation actions are defined from this destination. Calling navigate after the nav
     * controller has already moved elsewhere would throw IllegalArgumentException, so every
     * navigation method checks this first.
     */
    override fun isNavigationEnabled(): Boolean {
        return findNavController().currentDestination?.id == R.id.selectSubscriptionFragment
    }

    override fun showNoPlans() {
        // Both error states reload the plans on retry.
        binding.errorView.showNoData {
            presenter?.loadPlans()
        }
    }

    override fun showNetworkErrorNoPlans() {
        binding.errorView.showNoConnectivity {
            presenter?.loadPlans()
        }
    }

    companion object {
        /**
         * These keys must match the ones callers put into the fragment arguments; a mismatch
         * silently yields false.
         */
        private const val ARG_NAVIGATE_TO_HOME = "shouldNavigateToHome"
        private const val ARG_NAVIGATED_FROM_SPLASH = "navigatedFromSplash"
        private const val EMAIL_TO_ADDRESS = "support@publisher.example"
        private const val PAYMENT_URL = "https://www.publisher.example/registration/payment"
    }
}
