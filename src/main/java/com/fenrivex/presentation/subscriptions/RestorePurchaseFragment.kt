/*
 * Shows a screen whose fixed title bar and single text view both display the same translated
 * restore-purchase title. The view binding is created in onCreateView, used by onViewBound to set
 * up the app bar and the text, and cleared in onDestroyView. The presenter is an AnalyticsScreen.
 */
package com.fenrivex.presentation.subscriptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseAppBarFragment
import app.base.ScrollMode
import app.base.createClickListener
import app.databinding.SingleTextBinding
import app.mvp.RestorePurchaseView
import app.strings.StringKey
import app.strings.getTranslationName
import subscription.AnalyticsScreen

class RestorePurchaseFragment : BaseAppBarFragment<RestorePurchaseView, AnalyticsScreen>(),
  RestorePurchaseView {

  /**
   * Holds the inflated layout only between onCreateView and onDestroyView, and is null outside
   * that window.
   */
  private var binding: SingleTextBinding? = null
  /**
   * The non-null assertion throws if this is called before inflation or after onDestroyView.
   */
  private fun getBinding(): SingleTextBinding = binding!!

  private fun bindTitle() {
    getBinding().textView.text =
      appNavigator.getString(getTranslationName(StringKey.my_account_restore_purchase_title))
  }

  private fun setupAppBar() {
    // ScrollMode.NONE together with setScrollFlags(false) keeps the title bar fixed while content
    // scrolls.
    appBar.configureCollapsing(requireView(), ScrollMode.NONE) {
      initialize()
      setTitle(
        appNavigator.getString(getTranslationName(StringKey.my_account_restore_purchase_title))
      )
      setNavigationIcon2(onClick = createClickListener())
      setScrollFlags(false)
    }
    bottomBar.selectHome()
    // Reselecting the home tab re-expands the app bar.
    bottomBar.setOnReselectListener { appBar.setExpanded(true) }
  }

  override fun onViewBound(view: View, savedInstanceState: Bundle?) {
    setupAppBar()
    bindTitle()
  }

  override fun createPresenter() = AnalyticsScreen()


  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Passes false because the fragment manager attaches the returned view to the container
    // itself.
    binding = SingleTextBinding.inflate(inflater, container, false)
    return getBinding().root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Cleared after super so the fragment instance no longer references the destroyed view
    // hierarchy.
    binding = null
  }
}
