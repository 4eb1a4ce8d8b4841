/*
 * Shows the user's subscription in a form: name, start date, translated status and a term-end
 * date, plus a button that hands subscription management to the presenter. SubscriptionPresenter
 * drives the screen through SubscriptionView2 callbacks. showSubscriptionData fills the fields and
 * reveals their container, showActiveStatus and showTrialStatus relabel the date field, setLoading
 * toggles app-bar progress, and the open methods launch an external subscription page. Hints,
 * texts and the button listener are set once in onViewBound. The binding exists only between
 * onCreateView and onDestroyView. Navigation to the trial-expired screen or back to the account
 * screen happens only while the current destination is myAccountFragment.
 */
package com.fenrivex.presentation.subscriptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import app.base.BaseAppBarFragment
import app.base.ScrollMode
import app.base.createClickListener
import app.databinding.FormBinding
import app.strings.StringKey
import app.strings.getTranslationName
import app.util.AppMode
import app.util.booleanToVisibility
import app.util.openInBrowser
import app.util.openUrlInViewer
import com.fenrivex.R
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment
import subscription.SubscriptionPresenter
import subscription.SubscriptionView2
import subscription.SubscriptionViewData
import subscription.statusToKey

class SubscriptionAndPaymentFragment : BaseAppBarFragment<SubscriptionView2, SubscriptionPresenter>(),
  SubscriptionView2 {

  /**
   * Null outside the span between onCreateView and onDestroyView.
   */
  private var binding: FormBinding? = null
  /**
   * Throws if called while the binding is null, so only call it during the view's lifetime.
   */
  private fun getBinding(): FormBinding = binding!!

  private fun setupAppBar() {
    appBar.configureCollapsing(requireView(), ScrollMode.NONE) {
      initialize()
      setTitle(
        appNavigator.getString(
          getTranslationName(StringKey.my_account_subscription_and_payment_title)
        )
      )
      setNavigationIcon2(onClick = createClickListener())
      setScrollFlags(false)
    }
    bottomBar.selectHome()
    bottomBar.setOnReselectListener { appBar.setExpanded(true) }
  }

  private fun setupListeners() {
    getBinding().submitButton.setOnClickListener {
      // The button does not open anything itself and leaves the choice of target to the presenter.
      presenter.openManageSubscription()
    }
  }

  private fun setupTexts() {
    getBinding().secondInputLayout.hint =
      appNavigator.getString(getTranslationName(StringKey.subscription_name_placeholder))
    getBinding().thirdInputLayout.hint =
      appNavigator.getString(getTranslationName(StringKey.subscription_start_date_placeholder))
    getBinding().fourthInputLayout.hint =
      appNavigator.getString(getTranslationName(StringKey.subscription_status_placeholder))
    // This is the default label for the first field; showActiveStatus later swaps it for the
    // valid-till label, and showTrialStatus sets it back.
    getBinding().firstInputLayout.hint =
      appNavigator.getString(getTranslationName(StringKey.subscription_billing_date_placeholder))
    getBinding().submitButton.text =
      appNavigator.getString(getTranslationName(StringKey.subscription_goto_subscriptions))
    getBinding().titleText.text =
      appNavigator.getString(getTranslationName(StringKey.trial_expired_subscription_message))
  }

  fun showTrialExpired(mode: AppMode) {
    // Does nothing unless the current destination is myAccountFragment; the mode reaches the next
    // screen through TrialExpiredFragment.newArgs.
    if (isNavigationEnabled()) {
      findNavController().navigate(
        R.id.trialExpiredFragment,
        TrialExpiredFragment.newArgs(initMode = mode)
      )
    }
  }

  override fun onViewBound(view: View, savedInstanceState: Bundle?) {
    setupAppBar()
    setupTexts()
    setupListeners()
  }

  override fun showSubscriptionData(subscription: SubscriptionViewData) {
    // Reveals the field container before filling it.
    setContentVisible(true)
    getBinding().secondInput.setText(subscription.name)
    // The status is mapped by statusToKey to a string key and then resolved by appNavigator, so
    // the field shows translated text rather than the raw status.
    getBinding().fourthInput.setText(
      appNavigator.getString(
        subscription.status.statusToKey()
      )
    )
    getBinding().thirdInput.setText(subscription.startDate)
    // The term-end date goes into the first field, whose label depends on which status callback
    // ran last.
    getBinding().firstInput.setText(subscription.currentTermEnd)
  }

  private fun setContentVisible(visible: Boolean) {
    getBinding().container.setVisibility(visible.booleanToVisibility())
  }

  override fun showTrialStatus() {
    getBinding().firstInputLayout.hint = appNavigator.getString(
      getTranslationName(StringKey.subscription_billing_date_placeholder)
    )
  }

  override fun createPresenter() = SubscriptionPresenter()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    binding = FormBinding.inflate(inflater, container, false)
    return getBinding().rootView
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  override fun setLoading(visible: Boolean) {
    when (visible) {
      // Progress is shown in the app bar instead of over the form.
      true -> appBar.showProgress()
      else -> appBar.hideProgress()
    }
  }

  override fun setSubscriptionVisible(visible: Boolean) {
    // Only the submit button's visibility changes; the field contents stay untouched.
    getBinding().submitButton.setVisibility(visible.booleanToVisibility())
  }

  override fun setEmptyStateVisible(visible: Boolean) {
    // Empty-state visibility is applied to formContainer, which is separate from the container
    // that setContentVisible toggles.
    getBinding().formContainer.setVisibility(visible.booleanToVisibility())
  }

  override fun openPlayStoreSubscriptions() {
    // The store page goes through openUrlInViewer, while the web account page uses openInBrowser.
    requireContext().openUrlInViewer("https://play.google.com/store/account/subscriptions")
  }

  override fun openWebSubscriptions() {
    requireContext().openInBrowser("https://www.magazine-app.example/news/account-overview/subscriptions")
  }

  override fun showActiveStatus() {
    getBinding().firstInputLayout.hint = appNavigator.getString(
      getTranslationName(StringKey.subscription_valid_till_date_placeholder)
    )
  }

  // Navigation is only allowed while the expected destination is the current one.
  override fun isNavigationEnabled(): Boolean {
    // When there is no current destination, the safe call yields null and the check returns false.
    return findNavController().currentDestination?.id == R.id.myAccountFragment
  }

  fun navigateBackFromTrial() {
    // Uses an action id and follows the same destination guard as showTrialExpired.
    if (isNavigationEnabled()) {
      findNavController().navigate(
        R.id.action_back_to_myAccount,
      )
    }
  }
}
