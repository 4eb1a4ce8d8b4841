/*
 * Shows an account options screen with six buttons. Each button gets a translated label, and its
 * taps go to a SettingsPresenter. The SettingsView methods implemented here carry out navigation,
 * URL opening and the plan-section visibility. The OptionsBinding is created in onCreateView, used
 * by the setup steps in onViewBound, and cleared in onDestroyView. Every navigation call goes
 * through the nav controller only while it still sits on navigation_settings.
 */
package com.fenrivex.presentation.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.fragment.findNavController

import app.base.BaseAppBarFragment
import app.base.ScrollMode
import app.base.createClickListener
import app.databinding.OptionsBinding
import app.profile.presentation.SettingsPresenter
import app.profile.presentation.SettingsView
import app.strings.StringKey
import app.strings.TranslationNames
import app.util.AppMode
import app.util.booleanToVisibility
import app.util.openInBrowser

import com.fenrivex.R
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment

class MyAccountFragment : BaseAppBarFragment<SettingsView, SettingsPresenter>(), SettingsView {
    /**
     * Non-null only between onCreateView and onDestroyView; getBinding asserts this, so any view
     * access outside that window throws.
     */
    private var binding: OptionsBinding? = null
    private fun getBinding(): OptionsBinding {
        return binding!!
    }

    public override fun setPlanSectionVisible(show: Boolean) {
        getBinding().sixthFrame.visibility = show.booleanToVisibility()
    }

    /**
     * Configures the app bar first, then labels and click handlers; every step reads the binding
     * set in onCreateView.
     */
    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        setupAppBar()
        bindTitles()
        bindClickListeners()
    }

    /**
     * Each button only reports the tap to the presenter; the fragment itself does not navigate
     * here.
     */
    private fun bindClickListeners() {
        getBinding().fourthButton.setOnClickListener { presenter.onPersonalDetailsClicked() }
        getBinding().sixthButton.setOnClickListener { presenter.onSubscriptionClicked() }
        getBinding().fifthButton.setOnClickListener { presenter.onRestorePurchaseClicked() }
        getBinding().thirdButton.setOnClickListener { presenter.onPasswordClicked() }
        getBinding().secondButton.setOnClickListener { presenter.onEmailClicked() }
        getBinding().firstButton.setOnClickListener { presenter.onDeleteAccountClicked() }
    }

    /**
     * Labels come from appNavigator through translation names keyed by StringKey, not from Android
     * string resources.
     */
    private fun bindTitles() {
        getBinding().fourthButton.text = appNavigator.getString(TranslationNames.getTranslationName(StringKey.my_account_personal_details_title))
        getBinding().fifthButton.text = appNavigator.getString(TranslationNames.getTranslationName(StringKey.my_account_restore_purchase_title))
        getBinding().sixthButton.text = appNavigator.getString(TranslationNames.getTranslationName(StringKey.my_account_subscription_and_payment_title))
        getBinding().thirdButton.text = appNavigator.getString(TranslationNames.getTranslationName(StringKey.my_account_password_title))
        getBinding().secondButton.text = appNavigator.getString(TranslationNames.getTranslationName(StringKey.my_account_email_title))
        getBinding().firstButton.text = appNavigator.getString(TranslationNames.getTranslationName(StringKey.my_account_delete_account_title))
    }

    /**
     * Every navigation method here is gated by isNavigationEnabled, so a call made after the graph
     * has already left the settings destination is ignored rather than firing a second navigate.
     */
    override fun navigateToPersonalDetails() {
        if (isNavigationEnabled()) findNavController()
            .navigate(R.id.action_settings_to_personal_details)
    }

    override fun showRestorePurchasesDialog() {
        if (isNavigationEnabled()) findNavController()
            .navigate(R.id.action_settings_to_restore_purchase)
    }

    override fun navigateToSubscriptionAndPayment() {
        if (isNavigationEnabled()) findNavController()
            .navigate(R.id.action_settings_to_subscription_and_payment)
    }

    override fun navigateToEmail() {
        if (isNavigationEnabled()) findNavController()
            .navigate(R.id.action_settings_to_email)
    }

    override fun navigateToPassword() {
        if (isNavigationEnabled()) findNavController()
            .navigate(R.id.action_settings_to_password)
    }

    override fun showDeleteConfirmation() {
        if (isNavigationEnabled()) findNavController()
            .navigate(R.id.action_settings_to_delete)
    }

    override fun openUrl(url: String) {
        requireContext().openInBrowser(url)
    }

    /**
     * Returns false for a null destination as well as for any other destination. Example: once a
     * first tap has moved to personal details, a second tap finds a different destination and is
     * dropped.
     */
    override fun isNavigationEnabled(): Boolean {
        val currentDestination = findNavController().currentDestination
        return currentDestination != null && currentDestination.id == R.id.navigation_settings
    }

    /**
     * Marks home as selected in the bottom bar and re-expands the app bar whenever the bottom bar
     * reports a selection.
     */
    private fun setupAppBar() {
        appBar.configureCollapsing(view, ScrollMode.NONE) {
            initialize()
            setTitle(appNavigator.getString(TranslationNames.getTranslationName(StringKey.my_account_title)))
            setNavigationIcon2(onClick = this@MyAccountFragment.createClickListener())
            setScrollFlags(true, 1)
        }
        bottomBar.selectHome()
        bottomBar.setOnSelectListener { appBar.setExpanded(true) }
    }

    public override fun createPresenter(): SettingsPresenter {
        return SettingsPresenter()
    }

    /**
     * The mode travels to the target screen as navigation arguments built by
     * TrialExpiredFragment.newArgs.
     */
    override fun navigateToTrialExpired(appMode: AppMode) {
        if (isNavigationEnabled()) findNavController()
            .navigate(R.id.action_global_trial_expired, TrialExpiredFragment.newArgs(appMode))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment returns the root itself for the framework to
        // add.
        binding = OptionsBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment holds no destroyed views while it stays alive, for
        // example on the back stack.
        binding = null
    }
}
