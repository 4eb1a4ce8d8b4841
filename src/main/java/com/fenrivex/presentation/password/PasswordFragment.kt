package com.fenrivex.presentation.password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import base.AppBarAnimation
import base.BaseFragment
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.presentation.common.views.KeyboardFocusChangeListener
import com.fenrivex.presentation.common.views.addKeyboardFocusChangeListener
import com.fenrivex.presentation.common.views.removeKeyboardFocusChangeListener
import com.fenrivex.presentation.common.views.setupPasswordField
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment
import databinding.FragmentPasswordBinding
import password.PasswordPresenter
import password.PasswordView
import app.strings.StringKey
import translations.toTranslationName
import app.util.AppMode
import utils.hideKeyboard
import utils.showStyled

class PasswordFragment : BaseFragment<PasswordView, PasswordPresenter>(), PasswordView {

    /**
     * presenter may be null here, so the cancel is then skipped rather than throwing.
     */
    private val backClickListener = View.OnClickListener {
        presenter?.cancelRequest()
        hideKeyboard()
        findNavController().V()
    }

    private val requireBinding: FragmentPasswordBinding
        get() = binding!!

    private var binding: FragmentPasswordBinding? = null

    /**
     * Set in onViewBound; c8 throws if it runs before that, because the property is still
     * uninitialized.
     */
    private lateinit var keyboardFocusChangeListener: KeyboardFocusChangeListener

    private fun setupFocusListener() {
        val activity = requireActivity()
        keyboardFocusChangeListener = addKeyboardFocusChangeListener(activity)
    }

    private fun setupFields() = with(requireBinding) {
        currentPasswordLayout.hint =
            getTranslationManager().getString(StringKey.current_password_textfield_label.toTranslationName())
        newPasswordLayout.hint =
            getTranslationManager().getString(StringKey.new_password_textfield_label.toTranslationName())
        confirmPasswordLayout.hint =
            getTranslationManager().getString(StringKey.confirm_new_password_textfield_label.toTranslationName())
        updateButton.text = getTranslationManager().getString(StringKey.update_button.toTranslationName())
        with(currentPasswordView) { setupPasswordField(this) }
        with(newPasswordView) { setupPasswordField(this) }
        with(confirmPasswordView) { setupPasswordField(this) }
        // Submit
        updateButton.setOnClickListener {
            // Raw field text, possibly empty, is passed unchanged; the presenter reports problems
            // back through the show...Error methods.
            presenter.changePassword(
                currentPasswordView.text.toString(),
                newPasswordView.text.toString(),
                confirmPasswordView.text.toString()
            )
        }
    }

    /**
     * Sets up the app bar
     */
    private fun setupAppBar() {
        getAppBar().showAnimated(
            view,
            AppBarAnimation.NONE
        ) {
            resetContent()
            setTitle(getTranslationManager().getString(StringKey.change_password_title.toTranslationName()))
            setNavigationListener(listener = backClickListener)
            setActionsVisible(false)
        }
        getBottomNavigation().selectAccountItem()
        // Reselecting the menu item expands the app bar again
        getBottomNavigation().setListeners {
            getAppBar().setExpanded(true)
        }
    }

    /**
     * Shows the message in a snackbar
     *
     * @param message
     */
    override fun showToast(message: String) {
        // -1 is Snackbar.LENGTH_SHORT.
        val snack = Snackbar.make(
            requireBinding.rootContainer,
            message,
            -1
        )
        snack.showStyled(true)
    }

    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        // The focus listener added here is removed again in c8.
        setupAppBar()
        setupFocusListener()
        setupFields()
    }

    override fun clearErrors() {
        // Resets the errors on all three fields at once.
        requireBinding.currentPasswordLayout.error = null
        requireBinding.newPasswordLayout.error = null
        requireBinding.confirmPasswordLayout.error = null
    }

    override fun navigateToTrialExpired(mode: AppMode) {
        // Navigates only while isNavigationEnabled holds.
        if (isNavigationEnabled()) {
            findNavController().Q(2131427495, TrialExpiredFragment.newArgs(mode))
        }
    }

    override fun showEmptyNewPasswordError() {
        requireBinding.newPasswordLayout.error =
            getTranslationManager().getString(StringKey.error_change_password_empty_password_message.toTranslationName())
    }

    override fun showPasswordMismatchError() {
        requireBinding.confirmPasswordLayout.error =
            getTranslationManager().getString(StringKey.error_change_password_different_password_message.toTranslationName())
    }

    override fun showGenericError(message: String) {
        val snack = Snackbar.make(
            requireBinding.rootContainer,
            message,
            -1
        )
        snack.showStyled(true)
    }

    override fun createPresenter(): PasswordPresenter = PasswordPresenter()

    override fun showNewPasswordError(message: String) {
        requireBinding.newPasswordLayout.error = message
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPasswordBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun setProgressVisible(show: Boolean) {
        // Every field and the button are disabled while progress shows, so the form cannot be
        // submitted again mid-request.
        requireBinding.currentPasswordLayout.isEnabled = !show
        requireBinding.newPasswordLayout.isEnabled = !show
        requireBinding.confirmPasswordLayout.isEnabled = !show
        requireBinding.updateButton.isEnabled = !show
        when (show) {
            true -> getAppBar().showProgress()
            else -> getAppBar().hideProgress()
        }
    }

    override fun showUnknownError() {
        val snack = Snackbar.make(
            requireBinding.rootContainer,
            getTranslationManager().getString(StringKey.error_no_data_toast_title.toTranslationName()),
            -1
        )
        snack.showStyled(true)
    }

    override fun showEmptyPasswordError() {
        // Same empty-field message as the new and confirmation fields; only the layout showing it
        // differs.
        requireBinding.currentPasswordLayout.error =
            getTranslationManager().getString(StringKey.error_change_password_empty_password_message.toTranslationName())
    }

    override fun showConnectivityError() {
        val snack = Snackbar.make(
            requireBinding.rootContainer,
            getTranslationManager().getString(StringKey.error_no_connectivity_toast_title.toTranslationName()),
            -1
        )
        snack.showStyled(true)
    }

    override fun c8() {
        // Removes the listener added in setupFocusListener, so it does not outlive this screen.
        super.c8()
        val activity = requireActivity()
        removeKeyboardFocusChangeListener(activity, keyboardFocusChangeListener)
    }

    override fun showMaintenanceError() {
        val snack = Snackbar.make(
            requireBinding.rootContainer,
            getTranslationManager().getString(StringKey.error_maintenance_view_message.toTranslationName()),
            -1
        )
        snack.showStyled(true)
    }

    override fun showPasswordError(message: String) {
        // Current-password errors go on the current field; new-password errors on the new field.
        requireBinding.currentPasswordLayout.error = message
    }

    override fun finishScreen() {
        findNavController().X()
    }

    override fun showEmptyConfirmationError() {
        requireBinding.confirmPasswordLayout.error =
            getTranslationManager().getString(StringKey.error_change_password_empty_password_message.toTranslationName())
    }

    override fun showPasswordTooShortError() {
        requireBinding.newPasswordLayout.error =
            getTranslationManager().getString(StringKey.error_change_password_short_password_message.toTranslationName())
    }

    override fun showPasswordTooLongError() {
        requireBinding.newPasswordLayout.error =
            getTranslationManager().getString(StringKey.error_change_password_long_password_message.toTranslationName())
    }

    override fun isNavigationEnabled(): Boolean {
        val navController = findNavController()
        // False when D() gives null, since null never equals the id.
        return navController.D()?.z() == 2131428266
    }

    override fun navigateToSuccess() {
        // Navigates only while isNavigationEnabled holds.
        if (isNavigationEnabled()) {
            findNavController().P(2131427494)
        }
    }

    override fun showLoginError() {
        val snack = Snackbar.make(
            requireBinding.rootContainer,
            getTranslationManager().getString(StringKey.error_user_blocked_status_message.toTranslationName()),
            -1
        )
        snack.showStyled(true)
    }
}
