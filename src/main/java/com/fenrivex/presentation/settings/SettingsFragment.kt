/*
 * Shows two checkboxes under a collapsing app bar and relays each toggle to a LibraryPresenter,
 * while the presenter pushes stored states back through setAutoUpdateChecked and
 * setNotificationsChecked. The view binding exists only between onCreateView and onDestroyView, so
 * every requiredBinding access must happen in that window. Moves to the account and trial-expired
 * screens pass through isNavigationEnabled, which drops requests made once the nav controller has
 * left settings_nav.
 */
package com.fenrivex.presentation.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.navigation.fragment.findNavController
import app.base.BaseAppBarFragment
import app.base.ScrollMode
import app.base.createClickListener
import app.databinding.CheckboxPairBinding
import app.strings.StringKey
import app.strings.TranslationNames
import app.util.AppMode
import com.fenrivex.R
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment
import library.presenter.LibraryPresenter
import library.presenter.LibraryView

class SettingsFragment : BaseAppBarFragment<LibraryView, LibraryPresenter>(),
    LibraryView {

    private var binding: CheckboxPairBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because binding is null there.
     */
    private val requiredBinding: CheckboxPairBinding get() = binding!!

    override fun createPresenter() = LibraryPresenter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CheckboxPairBinding.inflate(inflater, container, false)
        return requiredBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing after super lets the view hierarchy be released while the fragment itself may
        // stay on the back stack.
        binding = null
    }

    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        setupAppBar()
        setupCheckboxes()
    }

    private fun setupAppBar() {
        appBar.configureCollapsing(view, ScrollMode.NONE) {
            initialize()
            setTitle(appNavigator.getString(TranslationNames.getTranslationName(StringKey.account_settings_button)))
            setNavigationIcon2(onClick = createClickListener())
            elevation = 0f
        }
        bottomBar.reselectCurrentTab()
        // Selecting any bottom-bar tab while this screen is shown re-expands the app bar.
        bottomBar.setOnSelectListener { appBar.setExpanded(true) }
    }

    private fun setupCheckboxes() {
        requiredBinding.firstCheckBox.text =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.settings_wi_fi_download_checkbox))
        requiredBinding.secondCheckBox.text =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.settings_wi_fi_read_checkbox))

        // CompoundButton fires these listeners on programmatic changes too, so when the presenter
        // sets a different state through setAutoUpdateChecked or setNotificationsChecked, the new
        // value is sent back to it.
        requiredBinding.firstCheckBox.setOnCheckedChangeListener { button, isChecked -> onWifiDownloadChanged(button, isChecked) }
        requiredBinding.secondCheckBox.setOnCheckedChangeListener { button, isChecked -> onWifiReadChanged(button, isChecked) }
    }

    private fun onWifiDownloadChanged(button: CompoundButton, isChecked: Boolean) {
        // The button argument is not used; only the new checked state reaches the presenter.
        presenter.setAutoUpdateEnabled(isChecked)
    }
    private fun onWifiReadChanged(button: CompoundButton, isChecked: Boolean) {
        presenter.setWifiDownload(isChecked)
    }

    /**
     * Called by the presenter; if the value differs from the current state, the listener set in
     * setupCheckboxes runs as well.
     */
    override fun setAutoUpdateChecked(isChecked: Boolean) {
        requiredBinding.firstCheckBox.isChecked = isChecked
    }

    override fun setNotificationsChecked(isChecked: Boolean) {
        requiredBinding.secondCheckBox.isChecked = isChecked
    }

    // Navigation is only allowed while this screen is the current destination.
    override fun isNavigationEnabled() =
        findNavController().currentDestination?.id == R.id.settings_nav

    fun openAccountSettings() {
        // Drops the request when another destination is already current, so repeated calls cannot
        // stack a second navigation.
        if (!isNavigationEnabled())
            return

        findNavController().navigate(R.id.account_nav)
    }

    fun showTrialExpired(mode: AppMode) {
        if (!isNavigationEnabled())
            return

        // The trial mode travels as navigation arguments built by newArgs.
        findNavController()
            .navigate(R.id.trial_expired_nav, TrialExpiredFragment.newArgs(mode))
    }
}
