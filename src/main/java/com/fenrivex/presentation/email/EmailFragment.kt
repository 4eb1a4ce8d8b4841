/*
 * Hosts a change-email form. On submit, three text fields are read and passed to EmailPresenter,
 * which answers through the EmailView methods to mark field errors, toggle a loading state, show
 * snackbars or navigate on. The view binding lives only between onCreateView and onDestroyView.
 * onViewBound configures the toolbar, translated hints, an activity focus listener and the submit
 * handler, in that order. Each navigation goes through isNavigationEnabled, so it only fires while
 * this screen is the current destination.
 */
package com.fenrivex.presentation.email

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import app.base.BaseAppBarFragment
import app.base.ScrollMode
import app.databinding.LoginFormBinding
import app.email.EmailPresenter
import app.email.EmailView
import app.strings.StringKey
import app.strings.getTranslationName
import app.util.AppMode
import app.util.hideKeyboardFromFragment
import app.util.showSnackbar
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.R
import com.fenrivex.presentation.common.views.GlobalFocusListener
import com.fenrivex.presentation.common.views.attachFocusListener
import com.fenrivex.presentation.common.views.bindKeyboardBackListener
import com.fenrivex.presentation.common.views.detachFocusListener
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment

class EmailFragment : BaseAppBarFragment<EmailView, EmailPresenter>(), EmailView {

    /**
     * Non-null only while the view exists: it is set in onCreateView and cleared in onDestroyView,
     * so the fragment does not hold inflated views after they are gone.
     */
    private var _binding: LoginFormBinding? = null
    /**
     * Assigned in attachKeyboardListener during onViewBound and read in onDestroyView, so
     * onViewBound must have run before the view is destroyed.
     */
    private lateinit var keyboardFocusChangeListener: GlobalFocusListener

    /**
     * The back-arrow handler notifies the presenter (skipped if it is null), hides the soft
     * keyboard, then pops one level with navigateUp.
     */
    private val backClickListener = View.OnClickListener {
        presenter?.onBackPressed()
        hideKeyboardFromFragment()
        findNavController().navigateUp()
    }

    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView, so
     * presenter callbacks that touch views must arrive within that window.
     */
    private val binding: LoginFormBinding
        get() = _binding!!

    override fun clearErrors() {
        binding.passwordLayout.error = null
        binding.confirmLayout.error = null
        binding.emailLayout.error = null
    }

    /**
     * The new-email error goes on confirmLayout, the layout around confirmInput, which submit
     * sends as newEmail.
     */
    override fun showNewEmailError(message: String) {
        binding.confirmLayout.error = message
    }

    override fun showSnackbar(message: String) {
        Snackbar.make(binding.formContainer, message, Snackbar.LENGTH_SHORT).showSnackbar(true)
    }

    /**
     * Fills passwordInput, the field that submit sends as currentEmail.
     */
    override fun setEmail(email: String) {
        binding.passwordInput.setText(email)
    }

    /**
     * While show is true, all three layouts and the submit button are disabled so no second submit
     * can start, and the app bar shows its progress indicator; false reverses both.
     */
    override fun setLoading(show: Boolean) {
        binding.passwordLayout.isEnabled = !show
        binding.confirmLayout.isEnabled = !show
        binding.emailLayout.isEnabled = !show
        binding.submitButton.isEnabled = !show

        if (show) {
            appBar.showProgress()
        } else {
            appBar.hideProgress()
        }
    }

    override fun showTrialExpired(mode: AppMode) {
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.action_to_trialExpired,
                TrialExpiredFragment.newArgs(mode)
            )
        }
    }

    /**
     * Fixed-text errors look up their message through appNavigator by a StringKey translation name
     * and show it as a short snackbar anchored to formContainer.
     */
    override fun showUserBlockedError() {
        Snackbar.make(
            binding.formContainer,
            appNavigator.getString(StringKey.error_user_blocked_status_message.getTranslationName()),
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    override fun showNoDataError() {
        Snackbar.make(
            binding.formContainer,
            appNavigator.getString(StringKey.error_no_data_toast_title.getTranslationName()),
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    override fun showNoConnectivityError() {
        Snackbar.make(
            binding.formContainer,
            appNavigator.getString(StringKey.error_no_connectivity_toast_title.getTranslationName()),
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    /**
     * The confirm-email error goes on emailLayout, the layout around emailInput, which submit
     * sends as confirmEmail.
     */
    override fun showConfirmEmailError(message: String) {
        binding.emailLayout.error = message
    }

    override fun showMaintenanceError() {
        Snackbar.make(
            binding.formContainer,
            appNavigator.getString(StringKey.error_maintenance_view_message.getTranslationName()),
            Snackbar.LENGTH_SHORT
        ).showSnackbar(true)
    }

    override fun showErrorMessage(message: String) {
        Snackbar.make(binding.formContainer, message, Snackbar.LENGTH_SHORT).showSnackbar(true)
    }

    /**
     * Pops the back stack directly, without the presenter notice and keyboard hiding that
     * backClickListener performs.
     */
    fun navigateBack() {
        findNavController().popBackStack()
    }

    override fun navigateToConfirmation() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.action_to_emailConfirmation)
        }
    }

    /**
     * True only when the current destination id equals R.id.action_email; a null current
     * destination gives false, so calls made after navigation has moved on are ignored.
     */
    override fun isNavigationEnabled(): Boolean {
        return findNavController().currentDestination?.id == R.id.action_email
    }

    override fun createPresenter(): EmailPresenter {
        return EmailPresenter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned root to the
        // container itself.
        _binding = LoginFormBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * setupToolbar calls requireView(), so it runs here, where the view already exists.
     */
    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        setupToolbar()

        setupHints()

        attachKeyboardListener()

        setupInputs()
    }

    private fun attachKeyboardListener() {
        // The listener is kept so that onDestroyView can pass the same instance to detachFocusListener.
        keyboardFocusChangeListener = requireActivity().attachFocusListener()
    }

    /**
     * The submit handler reads the text at click time and maps passwordInput to currentEmail,
     * confirmInput to newEmail and emailInput to confirmEmail; an empty field is sent as an empty
     * string.
     */
    private fun setupInputs() {
        binding.passwordInput.bindKeyboardBackListener()
        binding.confirmInput.bindKeyboardBackListener()
        binding.emailInput.bindKeyboardBackListener()

        binding.submitButton.setOnClickListener {
            presenter.submit(
                currentEmail = binding.passwordInput.text.toString(),
                newEmail = binding.confirmInput.text.toString(),
                confirmEmail = binding.emailInput.text.toString()
            )
        }
    }

    /**
     * The hints come from translation keys: passwordLayout is labelled as the current email,
     * confirmLayout as the new email and emailLayout as the confirmation.
     */
    private fun setupHints() {
        binding.passwordLayout.hint =
            appNavigator.getString(StringKey.current_email_textfield_label.getTranslationName())
        binding.confirmLayout.hint =
            appNavigator.getString(StringKey.new_email_textfield_label.getTranslationName())
        binding.emailLayout.hint =
            appNavigator.getString(StringKey.confirm_new_email_textfield_label.getTranslationName())
        binding.submitButton.text = appNavigator.getString(StringKey.update_button.getTranslationName())
    }

    override fun onDestroyView() {
        super.onDestroyView()

        requireActivity().detachFocusListener(keyboardFocusChangeListener)
        // Nulled last so that any later view call through binding throws instead of touching stale
        // views.
        _binding = null
    }

    /**
     * The app bar does not scroll with the content here, because it uses ScrollMode.NONE and turns
     * the scroll flags off. The home item is selected in the bottom bar, and reselecting it
     * expands the app bar again.
     */
    private fun setupToolbar() {
        appBar.configureCollapsing(requireView(), ScrollMode.NONE) {
            initialize()
            setTitle(appNavigator.getString(StringKey.change_email_title.getTranslationName()))
            setNavigationIcon2(onClick = backClickListener)
            setScrollFlags(false)
        }

        bottomBar.selectHome()

        bottomBar.setOnReselectListener(onHome = {
            appBar.setExpanded(true)
        })
    }
}
