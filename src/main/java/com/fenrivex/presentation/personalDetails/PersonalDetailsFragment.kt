/*
 * Fragment screen for viewing and editing the user's personal details, acting as the passive view
 * for PersonalDetailsPresenter: user actions go to the presenter, and the presenter calls back
 * into the view methods here. The isEditing flag switches between view mode and edit mode. In view
 * mode the five text fields are locked and the edit menu item shows; in edit mode they accept
 * input and the save item shows. The flag is saved in the instance state and restored in onCreate,
 * which runs before view creation, so the setup steps in onViewBound can rebuild the right mode.
 * The binding exists only between onCreateView and onDestroyView.
 */
package com.fenrivex.presentation.personalDetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import app.base.BaseAppBarFragment
import app.base.ScrollMode
import app.base.createClickListener
import app.core.BuildFlags
import app.databinding.PersonalDetailsBinding
import app.personaldetails.PersonalDetailsPresenter
import app.personaldetails.PersonalDetailsView
import app.personaldetails.PersonalDetailsViewData
import app.strings.StringKey
import app.strings.TranslationNames
import app.util.AppMode
import app.util.booleanToInt
import app.util.booleanToVisibility
import app.util.disableFocus
import app.util.enableFocus
import app.util.hideKeyboardFromFragment
import app.util.openInBrowser
import app.util.showSnackbar
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.R
import com.fenrivex.presentation.common.views.AlertDialogFragment
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment

class PersonalDetailsFragment :
    BaseAppBarFragment<PersonalDetailsView, PersonalDetailsPresenter>(), PersonalDetailsView {

    /**
     * Backing field for the view binding; it is set in onCreateView and cleared in onDestroyView.
     */
    private var _binding: PersonalDetailsBinding? = null
    /**
     * Throws if read while no view exists, so view-touching callbacks must run only while the view
     * is alive.
     */
    private val binding get() = _binding!!

    /**
     * True while the fields are editable. showEditableDetails and showViewMode set it, and it
     * survives recreation under the "isEditing" key.
     */
    private var isEditing = false
    /**
     * Built once per view in setupCancelDialog and shown by showUnsavedChanges.
     */
    private var cancelDialog: AlertDialogFragment? = null

    /**
     * Installed as the navigation icon's listener only by showEditableDetails; onBackPressed also
     * routes through it in every mode.
     */
    private val actionClickListener = View.OnClickListener {
        onActionClicked(it)
    }

    // Handled the same way as a tap on the navigation action.
    override fun onBackPressed(): Boolean {
        actionClickListener.onClick(binding.wrapper)
        return true
    }

    /**
     * In edit mode the current field texts go to the presenter for validation. Otherwise the
     * update is cancelled and the screen is left. Focus is reset first in both cases so the
     * keyboard is gone before anything else happens.
     */
    private fun onActionClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        updateFocusState()

        if (isEditing) {
            val firstName = binding.firstNameView.text.toString()
            val lastName = binding.lastNameView.text.toString()
            val address = binding.addressView.text.toString()
            val postCode = binding.postcodeView.text.toString()
            val city = binding.cityView?.text.toString()
            presenter.validateChanges(firstName, lastName, address, postCode, city)
        } else {
            presenter?.cancelUpdate()
            findNavController().navigateUp()
        }
    }

    /**
     * Every field first goes through disableFocus, and only in edit mode through enableFocus
     * afterwards, so outside edit mode all five end with focus disabled. The keyboard is hidden
     * first.
     */
    private fun updateFocusState() {
        hideKeyboardFromFragment()
        binding.firstNameView?.let { it.disableFocus() }
        binding.lastNameView?.let { it.disableFocus() }
        binding.addressView?.let { it.disableFocus() }
        binding.postcodeView?.let { it.disableFocus() }
        binding.cityView?.let { it.disableFocus() }

        if (isEditing) {
            binding.firstNameView?.let { it.enableFocus() }
            binding.lastNameView?.let { it.enableFocus() }
            binding.addressView?.let { it.enableFocus() }
            binding.postcodeView?.let { it.enableFocus() }
            binding.cityView?.let { it.enableFocus() }
        }
    }

    /**
     * The base class decides when this is called; each call returns a new presenter.
     */
    override fun createPresenter(): PersonalDetailsPresenter {
        return PersonalDetailsPresenter()
    }

    /**
     * The order matters: setupAppBar inflates the menu that setupListeners may touch, through
     * showEditableDetails, when edit mode is restored.
     */
    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        setupAppBar()
        setupHints()
        setupListeners()
        setupCancelDialog()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        _binding = PersonalDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here keeps the fragment from holding views after they are
        // destroyed.
        _binding = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to false on first creation, when there is no saved bundle.
        isEditing = savedInstanceState?.getBoolean("isEditing") ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isEditing", isEditing)
        // Runs after the flag is stored, so the keyboard and focus are reset before the state is
        // handed off. Skipped when the view has already been destroyed.
        _binding?.let { updateFocusState() }
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard and resets field focus whenever the screen stops being in front.
        updateFocusState()
    }

    /**
     * Configures the app bar: localized title, a default navigation click listener, the inflated
     * menu with localized edit and save titles, and menu clicks routed to onMenuItemSelected.
     */
    private fun setupAppBar() {
        appBar.configureCollapsing(view, ScrollMode.NONE) {
            val appBar = this
            appBar.initialize()
            appBar.setTitle(appNavigator.getString(TranslationNames.getTranslationName(StringKey.my_account_personal_details_title)))
            appBar.setNavigationIcon2(onClick = createClickListener())
            appBar.setScrollFlags(false)
            appBar.inflateMenu(R.menu.personal_details)
            appBar.findMenuItem(R.id.personal_details_edit)?.title =
                appNavigator.getString(
                    TranslationNames.getTranslationName(
                        StringKey.personal_details_edit_menu
                    )
                )
            appBar.findMenuItem(R.id.personal_details_save)?.title =
                appNavigator.getString(
                    TranslationNames.getTranslationName(
                        StringKey.personal_details_save_button
                    )
                )
            appBar.setMenuItemClickListener { item -> onMenuItemSelected(item) }

            // Only prod builds pick the visible item from isEditing. For example, after a rotation
            // while editing, isEditing is true and the save item shows. Other builds leave the
            // menu as inflated.
            if (BuildFlags.isProdBuild) {
                if (isEditing) {
                    showSaveItem()
                } else {
                    showEditItem()
                }
            }
        }

        // Reselecting the bottom bar's home entry expands the app bar.
        bottomBar.selectHome()
        bottomBar
            .setOnSelectListener {
                appBar.setExpanded(true)
            }
    }

    /**
     * The binding names do not match the fields they label. phoneLayout gets the email hint,
     * addressLayout first name, cityLayout last name, emailLayout address, zipLayout postcode,
     * passwordLayout city and nameLayout country. The error methods below use the same mapping.
     */
    private fun setupHints() {
        binding.phoneLayout.hint =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.personal_details_email_field))
        binding.submitButton.text =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.personal_details_email_change_button))
        binding.addressLayout.hint =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.personal_details_firstname_field))
        binding.cityLayout.hint =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.personal_details_lastname_field))
        binding.emailLayout.hint =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.personal_details_address_field))
        binding.zipLayout.hint =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.personal_details_postcode_field))
        binding.passwordLayout.hint =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.personal_details_city_field))
        binding.nameLayout.hint =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.personal_details_country_field))
    }

    private fun setupListeners() {
        // The button's visibility follows the prod flag, and its click handler is attached only in
        // prod builds.
        binding.submitButton.visibility = BuildFlags.isProdBuild.booleanToVisibility()
        if (BuildFlags.isProdBuild) {
            binding.submitButton.setOnClickListener(::onChangeEmailClicked)
        }
        // Dismissing the keyboard with back from any of the five fields resets focus the same way.
        binding.firstNameView.setKeyboardBackListener {
            updateFocusState()
        }

        binding.lastNameView.setKeyboardBackListener {
            updateFocusState()
        }

        binding.addressView.setKeyboardBackListener {
            updateFocusState()
        }

        binding.postcodeView.setKeyboardBackListener {
            updateFocusState()
        }

        binding.cityView.setKeyboardBackListener {
            updateFocusState()
        }

        // Returning true consumes only the Done action; any other action returns false and gets
        // the platform's default handling.
        binding.cityView.setOnEditorActionListener { _, actionId, _ ->
            val enterPressed = actionId == EditorInfo.IME_ACTION_DONE
            if (enterPressed) {
                updateFocusState()
            }
            enterPressed
        }

        // Restores edit mode after recreation. This runs after setupAppBar, so the menu items it
        // swaps already exist.
        if (isEditing) {
            showEditableDetails()
        }
    }

    /**
     * The button labelled with the email-change text asks the presenter to open the country
     * picker.
     */
    private fun onChangeEmailClicked(view: View) {
        presenter.openCountryPicker()
    }

    /**
     * Edit hands control to the presenter. Save resets focus and sends the five field texts to
     * savePersonalDetails. A null or unknown item returns false, so the click is not consumed.
     */
    private fun onMenuItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.personal_details_edit -> {
                presenter.onInfoClicked()
                return true
            }
            R.id.personal_details_save -> {
                updateFocusState()
                val firstName = binding.firstNameView.text.toString()
                val lastName = binding.lastNameView.text.toString()
                val address = binding.addressView.text.toString()
                val postCode = binding.postcodeView.text.toString()
                val city = binding.cityView?.text.toString()
                presenter.savePersonalDetails(firstName, lastName, address, postCode, city)
                return true
            }
        }
        return false
    }

    /**
     * Swaps the save item for the edit item, locks the fields and leaves edit mode. The navigation
     * icon keeps whatever listener it had.
     */
    override fun showViewMode() {
        appBar.configureCollapsing(
            view,
            ScrollMode.NONE
        ) {
            hideSaveItem()
            showEditItem()
        }
        setSaveEnabled(false)
        isEditing = false
    }

    private fun hideEditItem() {
        appBar.hideMenuItem(R.id.personal_details_edit)
    }

    private fun hideSaveItem() {
        appBar.hideMenuItem(R.id.personal_details_save)
    }

    /**
     * Points the navigation icon at actionClickListener, so tapping it validates the edits instead
     * of leaving, then swaps the edit item for the save item and unlocks the fields.
     */
    override fun showEditableDetails() {
        appBar.configureCollapsing(view, ScrollMode.NONE) {
            val appBar = this
            appBar.setNavigationIcon2(onClick = actionClickListener)
            hideEditItem()
            showSaveItem()
        }
        setSaveEnabled(true)
        isEditing = true
    }

    /**
     * Despite its name, this toggles whether the five fields can be edited, through touch
     * focusability and an inputType from booleanToInt. addressLayout is made non-clickable
     * whatever the argument.
     */
    override fun setSaveEnabled(enable: Boolean) {
        binding.firstNameView.isFocusableInTouchMode = enable
        binding.lastNameView.isFocusableInTouchMode = enable
        binding.addressView.isFocusableInTouchMode = enable
        binding.postcodeView.isFocusableInTouchMode = enable
        binding.cityView.isFocusableInTouchMode = enable

        binding.firstNameView.inputType = enable.booleanToInt()
        binding.lastNameView.inputType = enable.booleanToInt()
        binding.addressView.inputType = enable.booleanToInt()
        binding.postcodeView.inputType = enable.booleanToInt()
        binding.cityView.inputType = enable.booleanToInt()

        binding.addressLayout.isClickable = false
    }

    private fun showSaveItem() {
        appBar.showMenuItem(R.id.personal_details_save)
    }

    private fun showEditItem() {
        appBar.showMenuItem(R.id.personal_details_edit)
    }

    /**
     * Confirming asks the presenter to show the current details again; the negative button only
     * dismisses the dialog.
     */
    private fun setupCancelDialog() {
        cancelDialog = AlertDialogFragment.Builder.newInstance(
            appNavigator
                .getString(TranslationNames.getTranslationName(StringKey.profile_cancel_alert_title)),
            appNavigator
                .getString(TranslationNames.getTranslationName(StringKey.profile_cancel_alert_message)),
            appNavigator
                .getString(TranslationNames.getTranslationName(StringKey.profile_cancel_alert_confirm)),
            appNavigator
                .getString(TranslationNames.getTranslationName(StringKey.profile_cancel_alert_cancel)),
            positiveAction = {
                presenter?.showCurrentDetails()
            },
            negativeAction = {
                cancelDialog?.dismiss()
            }
        )
    }

    override fun showUnsavedChanges() {
        // Shown through the activity's fragment manager under a fixed tag.
        cancelDialog?.show(requireActivity().supportFragmentManager, "CANCEL_EDIT_DIALOG_TAG")
    }

    /**
     * Opens a fixed web page in the browser instead of an in-app picker.
     */
    override fun showCountryPicker() {
        val context = requireContext()
        context.openInBrowser("https://www.magazine-app.example/news/account-overview/account")
    }

    /**
     * The three error screens each hide the form and show a different errorView state whose retry
     * calls retryCountryLoad; showPersonalDetails reverses this.
     */
    override fun showConnectionRetry() {
        binding.scrollView.isVisible = false
        binding.errorView.showNoConnectivity {
            presenter.retryCountryLoad()
        }
    }

    override fun showUnknownError() {
        binding.scrollView.isVisible = false
        binding.errorView.showNoData {
            presenter.retryCountryLoad()
        }
    }

    override fun showMaintenanceScreen() {
        binding.scrollView.isVisible = false
        binding.errorView.showMaintenance {
            presenter.retryCountryLoad()
        }
    }

    /**
     * Navigates only while this screen is the current destination, so late or repeated calls after
     * leaving are ignored instead of reaching the NavController with an action the current
     * destination does not have.
     */
    override fun navigateToTrialExpired(mode: AppMode) {
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.action_personalDetails_to_trialExpiredScreen,
                TrialExpiredFragment.newArgs(mode)
            )
        }
    }

    override fun navigateToPlans() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.action_personalDetails_to_plansScreen)
        }
    }

    /**
     * Compares the controller's current destination id with this screen's id; a null destination
     * counts as not enabled.
     */
    override fun isNavigationEnabled(): Boolean {
        return findNavController().currentDestination?.id == R.id.personalDetailsScreen
    }

    /**
     * Makes the form visible again and fills the fields. phoneInput receives the email, and
     * nameInput receives the country code until setCountryName replaces it with a name.
     */
    override fun showPersonalDetails(data: PersonalDetailsViewData) {
        binding.scrollView.isVisible = true
        binding.errorView.isVisible = false
        binding.phoneInput.setText(data.email)
        binding.firstNameView.setText(data.firstName)
        binding.lastNameView.setText(data.lastName)
        binding.addressView.setText(data.address)
        binding.postcodeView.setText(data.zip)
        binding.cityView.setText(data.city)
        binding.nameInput.setText(data.countryCode)
    }

    /**
     * Overwrites the country code that showPersonalDetails put into nameInput.
     */
    override fun setCountryName(countryName: String) {
        binding.nameInput.setText(countryName)
    }

    /**
     * Progress is shown in the app bar, not over the form, so the fields stay visible while
     * loading.
     */
    override fun setLoading(show: Boolean) {
        if (show) {
            appBar.showProgress()
        } else {
            appBar.hideProgress()
        }
    }

    /**
     * The first-name error lands on addressLayout, the layout that carries the first-name hint;
     * the following four methods follow the same mapping.
     */
    override fun showInvalidFirstNameError() {
        binding.addressLayout.error =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.personal_details_error_invalid_name))
    }

    override fun showInvalidLastNameError() {
        binding.cityLayout.error =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.personal_details_error_invalid_name))
    }

    override fun showInvalidAddressError() {
        binding.emailLayout.error =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.personal_details_error_invalid_address))
    }

    override fun showInvalidPostcodeError() {
        binding.zipLayout.error =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.personal_details_error_invalid_postcode))
    }

    override fun showInvalidCityError() {
        binding.passwordLayout.error =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.personal_details_error_invalid_city))
    }

    /**
     * The four snackbar errors are anchored to the wrapper view and shown for the long duration,
     * each with its own localized message.
     */
    override fun showGenericError() {
        val snackBar = Snackbar.make(
            binding.wrapper,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_no_data_toast_title)),
            Snackbar.LENGTH_LONG
        )
        snackBar.showSnackbar(true)
    }

    override fun showNoConnectionError() {
        val snackBar = Snackbar.make(
            binding.wrapper,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_no_connectivity_toast_title)),
            Snackbar.LENGTH_LONG
        )
        snackBar.showSnackbar(true)
    }

    override fun showMaintenanceError() {
        val snackbar = Snackbar.make(
            binding.wrapper,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_maintenance_view_message)),
            Snackbar.LENGTH_LONG
        )
        snackbar.showSnackbar(true)
    }

    override fun showExternalLoginError() {
        val snackBar = Snackbar.make(
            binding.wrapper,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_user_blocked_status_message)),
            Snackbar.LENGTH_LONG
        )
        snackBar.showSnackbar(true)
    }

    /**
     * Clears the five layouts that the validation methods write to; phoneLayout and nameLayout
     * never get errors here.
     */
    override fun clearErrors() {
        binding.addressLayout.error = null
        binding.cityLayout.error = null
        binding.emailLayout.error = null
        binding.zipLayout.error = null
        binding.passwordLayout.error = null
    }

    /**
     * Leaves the screen once the presenter reports that the update is finished.
     */
    override fun onUpdateFinished() {
        findNavController().navigateUp()
    }
}
