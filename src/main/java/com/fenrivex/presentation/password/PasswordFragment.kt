/*
 * Runs the change-password screen: three password fields and an update button whose click hands
 * the raw field texts to the presenter, while the view methods below set field errors, toggle
 * progress, show snackbars or navigate. Field errors are set per input layout, and general
 * failures show as snackbars in the root container. A global focus listener is attached to the
 * activity in onViewBound and detached in onDestroyView, and the view binding is valid only
 * between onCreateView and onDestroyView. Every navigation except finishScreen is guarded by
 * isNavigationEnabled, which allows it only while this screen is the current destination.
 */
package com.fenrivex.presentation.password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import app.base.BaseAppBarFragment
import app.base.ScrollMode
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.presentation.common.views.GlobalFocusListener
import com.fenrivex.presentation.common.views.attachFocusListener
import com.fenrivex.presentation.common.views.bindKeyboardBackListener
import com.fenrivex.presentation.common.views.detachFocusListener
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment
import databinding.FragmentPasswordBinding
import app.changepassword.ChangePasswordPresenter
import app.changepassword.ChangePasswordView
import app.strings.StringKey
import app.strings.getTranslationName
import app.util.AppMode
import app.ui.hideKeyboard
import app.util.showSnackbar

class PasswordFragment : BaseAppBarFragment<ChangePasswordView, ChangePasswordPresenter>(), ChangePasswordView {

    /**
     * Cancels the presenter's pending request before hiding the keyboard and leaving; if presenter
     * is null here, only the last two steps run.
     */
    private val backClickListener = View.OnClickListener {
        presenter?.cancelRequest()
        hideKeyboard()
        findNavController().navigateUp()
    }

    /**
     * Throws if used before onCreateView or after onDestroyView, when binding is null.
     */
    private val requireBinding: FragmentPasswordBinding
        get() = binding!!

    private var binding: FragmentPasswordBinding? = null

    /**
     * Set in onViewBound; onDestroyView throws if it runs before that, because the property is still
     * uninitialized.
     */
    private lateinit var keyboardFocusChangeListener: GlobalFocusListener

    private fun setupFocusListener() {
        val activity = requireActivity()
        // The returned listener is kept so onDestroyView can detach exactly this one.
        keyboardFocusChangeListener = activity.attachFocusListener()
    }

    private fun setupFields() = with(requireBinding) {
        currentPasswordLayout.hint =
            appNavigator.getString(StringKey.current_password_textfield_label.getTranslationName())
        newPasswordLayout.hint =
            appNavigator.getString(StringKey.new_password_textfield_label.getTranslationName())
        confirmPasswordLayout.hint =
            appNavigator.getString(StringKey.confirm_new_password_textfield_label.getTranslationName())
        updateButton.text = appNavigator.getString(StringKey.update_button.getTranslationName())
        with(currentPasswordView) { bindKeyboardBackListener() }
        with(newPasswordView) { bindKeyboardBackListener() }
        with(confirmPasswordView) { bindKeyboardBackListener() }
        // Submit
        updateButton.setOnClickListener {
            // Sends the three texts as typed, with no checks here; empty, short, long or
            // mismatched input is shown only through the show...Error methods of this view.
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
        // Title, back icon and hidden actions are applied inside the collapsing setup, and the
        // back icon runs backClickListener.
        appBar.configureCollapsing(
            view,
            ScrollMode.NONE
        ) {
            initialize()
            setTitle(appNavigator.getString(StringKey.change_password_title.getTranslationName()))
            setNavigationIcon2(onClick = backClickListener)
            hideActions()
        }
        bottomBar.selectHome()
        // Reselecting the menu item expands the app bar again
        bottomBar.setOnReselectListener {
            appBar.setExpanded(true)
        }
    }

    /**
     * Shows the message in a snackbar
     *
     * @param message
     */
    override fun showToast(message: String) {
        // Snackbars are anchored to the binding's root container, so this needs a bound view.
        val snack = Snackbar.make(
            requireBinding.rootContainer,
            message,
            -1
        )
        snack.showSnackbar(true)
    }

    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        // The focus listener added here is removed again in onDestroyView.
        setupAppBar()
        setupFocusListener()
        setupFields()
    }

    /**
     * Resets all three field errors; each show...Error method sets just one layout, so an earlier
     * error stays on a field until this runs or another error replaces it.
     */
    override fun clearErrors() {
        requireBinding.currentPasswordLayout.error = null
        requireBinding.newPasswordLayout.error = null
        requireBinding.confirmPasswordLayout.error = null
    }

    fun navigateToTrialExpired(mode: AppMode) {
        // Passes the mode through TrialExpiredFragment.newArgs so the next screen receives it;
        // skipped when this screen is not current.
        if (isNavigationEnabled()) {
            findNavController().navigate(2131427495, TrialExpiredFragment.newArgs(mode))
        }
    }

    /**
     * The new, current and confirm fields share one empty-password message; only the layout that
     * shows it differs.
     */
    override fun showEmptyNewPasswordError() {
        requireBinding.newPasswordLayout.error =
            appNavigator.getString(StringKey.error_change_password_empty_password_message.getTranslationName())
    }

    /**
     * A mismatch is marked on the confirmation field, not on the new password.
     */
    override fun showPasswordMismatchError() {
        requireBinding.confirmPasswordLayout.error =
            appNavigator.getString(StringKey.error_change_password_different_password_message.getTranslationName())
    }

    /**
     * Same snackbar as showToast, with the caller's message shown as given.
     */
    override fun showGenericError(message: String) {
        val snack = Snackbar.make(
            requireBinding.rootContainer,
            message,
            -1
        )
        snack.showSnackbar(true)
    }

    override fun createPresenter(): ChangePasswordPresenter = ChangePasswordPresenter()

    override fun showNewPasswordError(message: String) {
        // Shows the given message on the new-password field, unlike showPasswordError, which uses
        // the current-password field.
        requireBinding.newPasswordLayout.error = message
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPasswordBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    /**
     * While show is true, all inputs and the update button are disabled so no second submit can
     * start from the UI, and the app bar shows its progress; false reverses both.
     */
    override fun setProgressVisible(show: Boolean) {
        requireBinding.currentPasswordLayout.isEnabled = !show
        requireBinding.newPasswordLayout.isEnabled = !show
        requireBinding.confirmPasswordLayout.isEnabled = !show
        requireBinding.updateButton.isEnabled = !show
        when (show) {
            true -> appBar.showProgress()
            else -> appBar.hideProgress()
        }
    }

    override fun showUnknownError() {
        // Uses a fixed translated message rather than one supplied by the caller.
        val snack = Snackbar.make(
            requireBinding.rootContainer,
            appNavigator.getString(StringKey.error_no_data_toast_title.getTranslationName()),
            -1
        )
        snack.showSnackbar(true)
    }

    override fun showEmptyPasswordError() {
        requireBinding.currentPasswordLayout.error =
            appNavigator.getString(StringKey.error_change_password_empty_password_message.getTranslationName())
    }

    override fun showConnectivityError() {
        val snack = Snackbar.make(
            requireBinding.rootContainer,
            appNavigator.getString(StringKey.error_no_connectivity_toast_title.getTranslationName()),
            -1
        )
        snack.showSnackbar(true)
    }

    override fun onDestroyView() {
        // The binding is cleared so the fragment keeps no views after they are destroyed; later
        // requireBinding calls throw.
        super.onDestroyView()
        val activity = requireActivity()
        activity.detachFocusListener(keyboardFocusChangeListener)
        binding = null
    }

    override fun showMaintenanceError() {
        val snack = Snackbar.make(
            requireBinding.rootContainer,
            appNavigator.getString(StringKey.error_maintenance_view_message.getTranslationName()),
            -1
        )
        snack.showSnackbar(true)
    }

    override fun showPasswordError(message: String) {
        requireBinding.currentPasswordLayout.error = message
    }

    override fun finishScreen() {
        // Unlike the navigate methods, popping the back stack is not guarded by
        // isNavigationEnabled.
        findNavController().popBackStack()
    }

    override fun showEmptyConfirmationError() {
        requireBinding.confirmPasswordLayout.error =
            appNavigator.getString(StringKey.error_change_password_empty_password_message.getTranslationName())
    }

    /**
     * Too short and too long both mark the new-password field, each with its own translated
     * message.
     */
    override fun showPasswordTooShortError() {
        requireBinding.newPasswordLayout.error =
            appNavigator.getString(StringKey.error_change_password_short_password_message.getTranslationName())
    }

    override fun showPasswordTooLongError() {
        requireBinding.newPasswordLayout.error =
            appNavigator.getString(StringKey.error_change_password_long_password_message.getTranslationName())
    }

    /**
     * True only while this screen is the current destination, so navigate calls made after leaving
     * it do nothing.
     */
    override fun isNavigationEnabled(): Boolean {
        val navController = findNavController()
        // False when currentDestination is null, since null never equals the id.
        return navController.currentDestination?.id == 2131428266
    }

    fun navigateToSuccess() {
        // Same guard as navigateToTrialExpired, but with no arguments.
        if (isNavigationEnabled()) {
            findNavController().navigate(2131427494)
        }
    }

    override fun showLoginError() {
        // Shows the translated blocked-user status message as a snackbar.
        val snack = Snackbar.make(
            requireBinding.rootContainer,
            appNavigator.getString(StringKey.error_user_blocked_status_message.getTranslationName()),
            -1
        )
        snack.showSnackbar(true)
    }
}
