/*
 * Shows a card asking the user to upgrade their subscription, with translated texts and one action
 * button, and passes the button press to UpgradeSubscriptionPresenter. The presenter answers
 * through the UpgradeSubscriptionView methods here: go back, open the trial-expired screen for a
 * given mode, or open the change-subscription page in a browser. The view binding exists only
 * between onCreateView and onDestroyView, and onViewBound fills the app bar and texts from it.
 * Each navigation call first checks that the nav controller is still on this screen.
 */
package com.fenrivex.presentation.upgradeSubscription

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import app.base.BaseAppBarFragment
import app.base.createClickListener
import app.databinding.ImageCardBinding
import app.strings.StringKey
import app.strings.getTranslationName
import app.util.AppMode
import app.util.openInBrowser
import com.fenrivex.news.R
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment
import app.upgrade.presenter.UpgradeSubscriptionPresenter
import app.upgrade.presenter.UpgradeSubscriptionView
import app.base.ScrollMode

class UpgradeSubscriptionFragment :
    BaseAppBarFragment<UpgradeSubscriptionView, UpgradeSubscriptionPresenter>(),
    UpgradeSubscriptionView {

    /**
     * Holds the inflated card layout; it is null before onCreateView and after onDestroyView, so
     * the fragment never keeps a reference to destroyed views.
     */
    private var binding: ImageCardBinding? = null
    /**
     * Throws if read while binding is null, so it may only be used while the view exists.
     */
    private val requireBinding: ImageCardBinding get() = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ImageCardBinding.inflate(inflater, container, false)
        return requireBinding.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after the base class teardown, so the old view hierarchy can be released.
        binding = null
    }

    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        setUpAppBar()
        bindContent()
    }

    override fun createPresenter(): UpgradeSubscriptionPresenter = UpgradeSubscriptionPresenter()

    /**
     * True only while this fragment is the current destination, so a late or repeated presenter
     * callback after the screen has changed is ignored.
     */
    override fun isNavigationEnabled(): Boolean =
        findNavController().currentDestination?.id == R.id.upgradeSubscriptionFragment

    override fun navigateBack() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.action_dismissUpgradeSubscriptionFragment)
        }
    }

    /**
     * The mode is packed by TrialExpiredFragment.newArgs into the navigation arguments, so the
     * next screen receives it.
     */
    override fun navigateToTrialExpired(mode: AppMode) {
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.action_openTrialExpiredFragment,
                TrialExpiredFragment.newArgs(mode)
            )
        }
    }

    override fun openChangeSubscriptionUrl() {
        requireContext().openInBrowser(
            "https://www.publisher.example/news/account-overview/subscriptions/change"
        )
    }

    private fun setUpAppBar() {
        appBar.configureCollapsing(requireView(), ScrollMode.NONE) {
            initialize()
            hideFooter()
            setNavigationIcon2(onClick = this@UpgradeSubscriptionFragment.createClickListener())
            setScrollFlags(enable = false)
        }

        bottomBar.hide()
    }

    /**
     * Texts come from StringKey values, turned into translation names and looked up through
     * appNavigator rather than from Android string resources.
     */
    private fun bindContent() {
        requireBinding.subtitleText.setText(
            appNavigator.getString(getTranslationName(StringKey.upgrade_subscription_title))
        )
        requireBinding.titleText.setText(
            appNavigator.getString(getTranslationName(StringKey.upgrade_subscription_message))
        )
        requireBinding.actionButton.setText(
            appNavigator.getString(getTranslationName(StringKey.upgrade_subscription_button))
        )
        requireBinding.actionButton.setOnClickListener(::onUpgradeClicked)
    }

    /**
     * The clicked view is not needed; the presenter decides what happens and calls back into this
     * fragment.
     */
    private fun onUpgradeClicked(actionButton: View) {
        presenter.onUpgrade()
    }
}
