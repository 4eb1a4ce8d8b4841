/*
 * Shows a form for creating or editing a user profile and passes every field edit to a
 * ProfileEditPresenter. The presenter answers through the ProfileView methods to fill fields, show
 * errors, toggle loading and navigate. A serialized profile in the arguments selects edit mode,
 * which sets the edit title, may add a delete menu and seeds the presenter with a mapped copy;
 * without it the screen is a new-profile form. onCreateView inflates the binding, onViewBound
 * wires toolbar, labels, email field, listeners, keyboard watchers and dialogs in that order, and
 * onDestroyView detaches the watchers and drops the binding. The invalid-email flag survives
 * recreation through the saved-state bundle, and the gender error message survives through the
 * arguments bundle.
 */
package com.fenrivex.presentation.profile

import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.navigation.fragment.findNavController
import app.base.BaseAppBarFragment
import app.base.ScrollMode
import app.base.navigateToMenuItem
import app.core.showProfilesManageActivity
import app.databinding.CheckoutFormBinding
import app.image.ImageLoader
import app.profile.CurrentYearProvider
import app.profile.ProfileEditPresenter
import app.profile.ProfileMapper
import app.profile.ProfileView
import app.profile.UserProfile
import app.profile.YearsUtil
import app.strings.StringKey
import app.strings.TranslationNames
import app.util.AppMode
import app.util.booleanToVisibility
import app.util.disableFocus
import app.util.enableFocus
import app.util.hideKeyboardFromFragment
import app.util.openInBrowser
import app.util.openNotificationSettings
import app.util.setClickableTextFromString
import app.util.setRadioButtonTint
import app.util.setTextAppearanceCompat
import app.util.showSnackbar
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.AppContainer
import com.fenrivex.R
import com.fenrivex.model.common.data.Avatar
import com.fenrivex.model.common.data.Language
import com.fenrivex.presentation.common.views.AlertDialogFragment
import com.fenrivex.presentation.common.views.GlobalFocusListener
import com.fenrivex.presentation.common.views.KeyboardVisibilityListener
import com.fenrivex.presentation.common.views.attachFocusListener
import com.fenrivex.presentation.common.views.attachKeyboardListener
import com.fenrivex.presentation.common.views.detachFocusListener
import com.fenrivex.presentation.common.views.detachKeyboardListener
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment

class ProfileFragment :
    BaseAppBarFragment<ProfileView, ProfileEditPresenter>(),
    ProfileView {

    /**
     * Holds the view binding, which is non-null only from onCreateView until the end of
     * onDestroyView.
     */
    private var _binding: CheckoutFormBinding? = null
    /**
     * Throws if read outside that window, so delayed callbacks read _binding instead, as the
     * dropdown dismiss handlers do.
     */
    private val binding get() = _binding!!
    /**
     * Decides whether the invalid-email error appears when the email field loses focus. The
     * presenter sets it, and it is written to and read from the saved-state bundle under
     * KEY_INVALID_EMAIL_SHOWN.
     */
    private var shouldShowInvalidEmailError = false
    /**
     * Set by onAccountLanguageUpdated; while true, navigateBack opens the profiles management
     * activity instead of navigating up.
     */
    private var launchedFromActivity = false
    /**
     * Assigned in setupKeyboardListeners and detached in onDestroyView, so onViewBound must have
     * run before the view is destroyed.
     */
    private lateinit var keyboardListener: KeyboardVisibilityListener
    private lateinit var hideKeyboardListener: GlobalFocusListener

    /**
     * Built in onViewBound each time the view is created, so dialog texts use the translations
     * current at that point.
     */
    private var deleteDialog: AlertDialogFragment? = null
    private var cancelEditDialog: AlertDialogFragment? = null
    /**
     * Stores the bottom-bar item tapped while editing. onNavigateBack goes to that item instead of
     * back. The cancel dialog's negative action sets it back to null so a later back press
     * navigates normally.
     */
    private var selectedMenuItem: MenuItem? = null

    /**
     * Starts with an empty ArrayList so that setLanguages can clear it and addAll into it.
     */
    private var languageAdapter: ArrayAdapter<Language>? = null

    /**
     * Read from the arguments on first access. Null means no profile was passed and the screen is
     * creating a new profile.
     */
    private val profileLazy =
        lazy { arguments?.getSerializable(ARG_PROFILE) as UserProfile? }

    /**
     * Falls back to false when the flag is missing, for example when onCreate had to create an
     * empty arguments bundle.
     */
    private val showBottomBarLazy =
        lazy { arguments?.getBoolean(ARG_SHOW_BOTTOM_NAV) ?: false }

    private val imageLoaderLazy =
        lazy<ImageLoader> { AppContainer.instance.imageLoader }

    /**
     * Computed when the fragment is constructed: the range from YearsUtil for the current year,
     * newest first, as strings. Picking an item puts that string in yearView, and its text watcher
     * passes the string to setBirthYear.
     */
    private val yearOptions: List<String> =
        YearsUtil.yearRange(CurrentYearProvider.currentYear())
            .sortedDescending()
            .map { it.toString() }

    // =========================================================================
    // TOOLBAR
    // =========================================================================

    private fun setupToolbar() {
        // Configures the app bar against this fragment's view with ScrollMode.NONE; everything
        // inside the block runs on the app bar.
        appBar.configureCollapsing(view, ScrollMode.NONE) {
            initialize()

            // With a profile argument the edit title is shown. Without one, the elvis branch sets
            // the new-profile title and no menu is inflated.
            getProfileArg()?.let { profile ->
                setTitle(
                    appNavigator.getString(
                        TranslationNames.getTranslationName(
                            StringKey.profile_edit_profile_title
                        )
                    )
                )

                // The delete menu is added only for a profile that is neither the main profile nor
                // an invited one; those two kinds never get a delete action.
                if (!profile.isMainProfile && !profile.isInvited) {
                    inflateMenu(R.menu.menu_profile)

                    // Overwrites the menu item title with the translated string after inflation.
                    findMenuItem(R.id.action_delete_profile)?.title =
                        appNavigator.getString(
                            TranslationNames.getTranslationName(
                                StringKey.profile_delete_profile_menu_title
                            )
                        )

                    // handleMenuItem consumes only the delete item and returns false for any other
                    // id.
                    setMenuItemClickListener(::handleMenuItem)
                }
            } ?: setTitle(
                appNavigator.getString(
                    TranslationNames.getTranslationName(
                        StringKey.profile_new_profile_title
                    )
                )
            )

            // Focus is cleared before the back handling, which hides the keyboard and lets the
            // presenter decide between leaving and showing the cancel dialog.
            setNavigationIcon2(onClick = {
                clearFocus()
                onBackPressed()
            })

            setScrollFlags(false)
        }

        if (isBottomBarShown()) {
            bottomBar.selectHome()
            // All four selection predicates allow the tap. The last callback remembers the chosen
            // item and asks the presenter to handle back, so unsaved edits can raise the cancel
            // dialog before switching tabs.
            bottomBar.setOnSelectListener(
                { true },
                { true },
                { true },
                { true }
            ) { menuItem ->
                selectedMenuItem = menuItem
                presenter?.onBackPressed()
                // Re-expands the app bar after a tab tap.
                appBar.setExpanded(true)
            }
        } else {
            // Without the bottom-bar flag the bar is hidden, and the keyboard listener leaves it
            // alone.
            bottomBar.hideBottomView()
        }

        binding.rootView.isSmoothScrollingEnabled = true
    }

    // =========================================================================
    // LABELS
    // =========================================================================

    private fun applyLabels() {
        // Every label comes from a translation key resolved through appNavigator. The email hint
        // set here is replaced by updateEmailHint at the end of setupListeners.
        binding.apply {
            nameHolderView.hint = appNavigator.getString(
                TranslationNames.getTranslationName(
                    StringKey.profile_name_textfield_label
                )
            )
            emailLayout.hint = appNavigator.getString(
                TranslationNames.getTranslationName(
                    StringKey.profile_email_textfield_label
                )
            )
            confirmProfileEmailButton.text = appNavigator.getString(
                TranslationNames.getTranslationName(
                    StringKey.settings_verificationButton
                )
            )
            genderTitleView.text = appNavigator.getString(
                TranslationNames.getTranslationName(
                    StringKey.profile_gender_title
                )
            )
            maleView.text = appNavigator.getString(
                TranslationNames.getTranslationName(
                    StringKey.profile_gender_male_title
                )
            )
            femaleView.text = appNavigator.getString(
                TranslationNames.getTranslationName(
                    StringKey.profile_gender_female_title
                )
            )
            otherView.text = appNavigator.getString(
                TranslationNames.getTranslationName(
                    StringKey.profile_gender_other_title
                )
            )
            // The layout ids do not match their role here: addressLayout wraps the birth-year
            // dropdown and cardNumberLayout wraps the language dropdown, as the translation keys
            // show.
            addressLayout.hint = appNavigator.getString(
                TranslationNames.getTranslationName(
                    StringKey.profile_year_textfield_label
                )
            )
            cardNumberLayout.hint = appNavigator.getString(
                TranslationNames.getTranslationName(
                    StringKey.profile_language_textfield_label
                )
            )
            locationHolderView.hint = appNavigator.getString(
                TranslationNames.getTranslationName(
                    StringKey.location_title
                )
            )
            // termsCheckBox is the email-notifications toggle and optInCheckBox the
            // push-notifications toggle.
            termsCheckBox.text = appNavigator.getString(
                TranslationNames.getTranslationName(
                    StringKey.profile_email_notifications_title
                )
            )
            // titleText holds the email-required message, and updateEmailHint shows or hides it
            // with termsCheckBox.
            titleText.text = appNavigator.getString(
                TranslationNames.getTranslationName(
                    StringKey.profile_email_required_message
                )
            )
            optInCheckBox.text = appNavigator.getString(
                TranslationNames.getTranslationName(
                    StringKey.profile_push_notifications_title
                )
            )
            // This hint is shown or hidden by setPushHintVisible, and setupListeners turns part of
            // its text into a link.
            pushNotificationsHintView.text = appNavigator.getString(
                TranslationNames.getTranslationName(
                    StringKey.profile_device_notification_settings_disabled
                )
            )
            secondaryButton.text = appNavigator.getString(
                TranslationNames.getTranslationName(
                    StringKey.profile_save_button
                )
            )
        }
    }

    // =========================================================================
    // LISTENERS
    // =========================================================================

    private fun setupListeners() {
        binding.apply {
            yearView.setAdapter(
                ArrayAdapter(
                    requireContext(),
                    R.layout.list_item_dropdown,
                    yearOptions
                )
            )

            // Built over a mutable ArrayList because ArrayAdapter's clear and addAll, used by
            // setLanguages, need a list they can change.
            languageAdapter = ArrayAdapter(
                requireContext(),
                R.layout.list_item_dropdown,
                ArrayList<Language>()
            )
            languageView.setAdapter(languageAdapter)

            // The avatar card and the location field open other screens instead of taking text
            // input.
            cardView.setOnClickListener {
                openAvatarEditor()
            }

            locationView.setOnClickListener {
                openLocationPicker()
            }

            // The keyboard back key drops focus from the field as well as closing the keyboard.
            nameView.setKeyboardBackListener {
                hideKeyboardAndClearFocus()
            }

            emailView.setOnFocusChangeListener { view, isFocused ->
                onEmailFocusChanged(view, isFocused)
            }

            emailView.setKeyboardBackListener {
                hideKeyboardAndClearFocus()
            }

            // Done closes the keyboard and consumes the event; any other action returns false so
            // the default handling still runs.
            emailView.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboardAndClearFocus()
                    true
                } else {
                    false
                }
            }

            // Tapping a radio button or checkbox closes the keyboard and drops focus from the text
            // inputs.
            maleView.setOnClickListener {
                hideKeyboardAndClearFocus()
            }

            femaleView.setOnClickListener {
                hideKeyboardAndClearFocus()
            }

            otherView.setOnClickListener {
                hideKeyboardAndClearFocus()
            }

            termsCheckBox.setOnClickListener {
                hideKeyboardAndClearFocus()
            }

            optInCheckBox.setOnClickListener {
                hideKeyboardAndClearFocus()
            }

            // Focus is cleared shortly after the dropdown closes
            yearView.setOnDismissListener {
                // Waits DROPDOWN_CLEAR_FOCUS_DELAY_MS before clearing focus. The delayed lambda
                // reads _binding, so it does nothing if the view was destroyed within that time.
                binding.yearView.postDelayed(
                    { _binding?.yearView?.clearFocus() },
                    DROPDOWN_CLEAR_FOCUS_DELAY_MS
                )
            }

            languageView.setOnDismissListener {
                binding.languageView.postDelayed(
                    { _binding?.languageView?.clearFocus() },
                    DROPDOWN_CLEAR_FOCUS_DELAY_MS
                )
            }

            // Every text change sends the whole current text to the presenter, which keeps the
            // form state. showProfile's setText calls also fire this watcher, so loaded values
            // reach the presenter the same way.
            nameView.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, st: Int, c: Int, a: Int) {}
                override fun afterTextChanged(s: Editable?) {}
                override fun onTextChanged(s: CharSequence?, st: Int, b: Int, c: Int) {
                    presenter?.setName(s.toString())
                }
            })

            emailView.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, st: Int, c: Int, a: Int) {}
                override fun afterTextChanged(s: Editable?) {}
                override fun onTextChanged(s: CharSequence?, st: Int, b: Int, c: Int) {
                    presenter?.setEmail(s.toString())
                }
            })

            // An id that is not one of the three radio buttons, such as -1 after the group is
            // cleared, becomes an empty gender string.
            paymentRadioGroup.setOnCheckedChangeListener { _, checkedId ->
                presenter?.setGender(genderFromRadioId(checkedId))
            }

            yearView.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, st: Int, c: Int, a: Int) {}
                override fun afterTextChanged(s: Editable?) {}
                override fun onTextChanged(s: CharSequence?, st: Int, b: Int, c: Int) {
                    presenter?.setBirthYear(s.toString())
                }
            })

            // Turning email notifications on makes the email required. The hint and the required
            // message are refreshed before the presenter is told.
            termsCheckBox.setOnCheckedChangeListener { _, isChecked ->
                updateEmailHint()
                presenter?.setEmailNotification(isChecked)
            }

            optInCheckBox.setOnCheckedChangeListener { _, isChecked ->
                presenter?.setPushNotification(isChecked)
            }

            // The Language object is taken from the adapter by position; the field's text is not
            // parsed.
            languageView.setOnItemClickListener { parent, _, position, _ ->
                presenter.setLanguage(
                    parent.adapter.getItem(position) as Language
                )
            }

            // Only the translated system-settings phrase inside the hint becomes a link, coloured
            // settings_link, and it opens the device notification settings.
            pushNotificationsHintView.setClickableTextFromString(
                appNavigator.getString(
                    TranslationNames.getTranslationName(
                        StringKey.profile_system_settings
                    )
                ),
                ContextCompat.getColor(requireContext(), R.color.settings_link)
            ) {
                requireActivity().openNotificationSettings()
            }

            secondaryButton.setOnClickListener {
                saveProfile()
            }

            // Sets the hint and required message from the checkbox state at setup; later changes
            // arrive through the checked-change listener.
            updateEmailHint()
        }
    }

    private fun setupEmailField() {
        // Only the main profile gets a read-only email field; all other profiles, and new
        // profiles, stay editable.
        if (getProfileArg()?.isMainProfile == true) {
            disableEmailEditing()
        } else {
            binding.emailView.isActivated = true
        }
    }

    /**
     * Non-focusable with TYPE_NULL input, so the keyboard never opens. A tap asks the presenter to
     * show the default-profile hint instead.
     */
    private fun disableEmailEditing() {
        binding.emailView.apply {
            isActivated = false
            isFocusable = false
            isFocusableInTouchMode = false
            inputType = InputType.TYPE_NULL
            background = ResourcesCompat.getDrawable(
                resources,
                R.drawable.profile_inputs,
                context.theme
            )
            setOnClickListener {
                presenter.showDefaultProfileHint()
            }
        }
    }

    /**
     * Both listeners are attached to the activity, so onDestroyView must detach them or they would
     * keep calling into a destroyed view.
     */
    private fun setupKeyboardListeners() {
        hideKeyboardListener =
            requireActivity().attachFocusListener()
        // When the keyboard opens, the bottom bar is hidden and the form scrolls to the name
        // field. When it closes, the bar returns to home and the form scrolls back to the top.
        keyboardListener = requireActivity().attachKeyboardListener { isOpen ->
            onKeyboardShown(isOpen)
            scrollForKeyboard(isOpen)
        }
    }

    // =========================================================================
    // DIALOGS
    // =========================================================================

    private fun initDeleteDialog() {
        // Confirming asks the presenter to delete the account; cancelling only dismisses the
        // dialog.
        deleteDialog = AlertDialogFragment.newInstance(
            titleResId = appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.profile_delete_alert_title)
            ),
            messageResId = appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.profile_delete_alert_message)
            ),
            positiveResId = appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.profile_delete_alert_confirm)
            ),
            negativeResId = appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.profile_delete_alert_cancel)
            ),
            positiveAction = { presenter.deleteAccount() },
            negativeAction = { deleteDialog?.dismiss() }
        )
    }

    /**
     * Confirming leaves through onNavigateBack, which goes to a pending bottom-bar tab if one was
     * tapped. Cancelling keeps the user on the form.
     */
    private fun initCancelDialog() {
        cancelEditDialog = AlertDialogFragment.newInstance(
            titleResId = appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.profile_cancel_alert_title)
            ),
            messageResId = appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.profile_cancel_alert_message)
            ),
            positiveResId = appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.profile_cancel_alert_confirm)
            ),
            negativeResId = appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.profile_cancel_alert_cancel)
            ),
            positiveAction = { onNavigateBack() },
            negativeAction = {
                if (isBottomBarShown()) {
                    // The tab tap already moved the highlight, so it is restored because no
                    // navigation happened.
                    bottomBar.reselectCurrentTab()
                }
                selectedMenuItem = null
                cancelEditDialog?.dismiss()
            }
        )
    }

    // =========================================================================
    // UI HELPERS
    // =========================================================================

    private fun NestedScrollView.animateScrollToTop() {
        // Animates scrollY back to the start of the scrolled content.
        ObjectAnimator.ofInt(this, "scrollY", 0).setDuration(400L).start()
    }

    /**
     * Animates scrollY to targetView.top, which is measured from the target's parent and not from
     * the scroll content as a whole.
     */
    private fun NestedScrollView.animateScrollTo(targetView: View) {
        ObjectAnimator.ofInt(this, "scrollY", targetView.top).setDuration(300L).start()
    }

    private fun scrollForKeyboard(open: Boolean) {
        if (open) {
            binding.rootView.animateScrollTo(binding.nameHolderView)
        } else {
            binding.rootView.animateScrollToTop()
        }
    }

    /**
     * Has no effect unless the bottom bar is shown for this screen.
     */
    private fun onKeyboardShown(isOpen: Boolean) {
        if (isBottomBarShown()) {
            if (isOpen) bottomBar.hideBottomView()
            else bottomBar.selectHome()
        }
    }

    /**
     * Maps radio ids to the Salutation values sent to the presenter, and any other id to an empty
     * string.
     */
    private fun genderFromRadioId(id: Int): String = when (id) {
        R.id.maleView -> Salutation.MALE.value
        R.id.femaleView -> Salutation.FEMALE.value
        R.id.otherView -> Salutation.OTHER.value
        else -> ""
    }

    /**
     * A null or unknown salutation gives View.NO_ID, and RadioGroup.check with that id leaves no
     * button selected.
     */
    private fun radioIdFromGender(salutation: Salutation?): Int = when (salutation) {
        Salutation.MALE -> R.id.maleView
        Salutation.FEMALE -> R.id.femaleView
        Salutation.OTHER -> R.id.otherView
        else -> View.NO_ID
    }

    /**
     * New profiles fall back to a plain background colour and others to the head drawable. If the
     * profile has no avatar, nothing is loaded and the image view keeps its current content.
     */
    private fun loadAvatar(profile: UserProfile) {
        val fallback = if (ProfileMapper.isNewProfile(profile)) {
            R.color.new_profile_avatar_background
        } else {
            R.drawable.head
        }

        profile.avatar?.let { avatar ->
            getImageLoader().loadCenterCropImageWithFallback(
                avatar.url,
                binding.coverImageView,
                fallback
            )
        }
    }

    private fun showProfileLocation(profile: UserProfile) {
        // Only the first location is shown; a profile with no locations leaves the field
        // unchanged.
        profile.locations.firstOrNull()?.let { location ->
            showLocation(location.regionDisplayName)
        }
    }

    /**
     * Example: with email notifications checked, the hint uses the required label and titleText is
     * made visible; unchecked, the plain label is used and titleText takes
     * booleanToVisibility(false).
     */
    private fun updateEmailHint() {
        val required = binding.termsCheckBox.isChecked

        val key = if (required) {
            StringKey.profile_email_required_textfield_label
        } else {
            StringKey.profile_email_textfield_label
        }

        binding.emailLayout.hint = appNavigator.getString(
            TranslationNames.getTranslationName(key)
        )

        binding.titleText.visibility = required.booleanToVisibility()
    }

    // Drops focus from the inputs by toggling their focusability
    private fun hideKeyboardAndClearFocus() {
        // The keyboard is hidden first. All four inputs are made unfocusable before any is
        // re-enabled, so focus cannot jump from one input to another during the toggle.
        hideKeyboardFromFragment()
        binding.nameView?.disableFocus()
        binding.emailView?.disableFocus()
        binding.yearView?.disableFocus()
        binding.languageView?.disableFocus()
        binding.nameView?.enableFocus()
        binding.emailView?.enableFocus()
        binding.yearView?.enableFocus()
        binding.languageView?.enableFocus()
    }

    // =========================================================================
    // FRAGMENT LIFECYCLE
    // =========================================================================

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = CheckoutFormBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Makes sure an arguments bundle exists so that showGenderError can store its message even
        // when the fragment was created without arguments.
        if (arguments == null) {
            arguments = Bundle()
        }

        // Restores the invalid-email flag. onViewStateRestored reads the same key again when the
        // view state comes back.
        shouldShowInvalidEmailError =
            savedInstanceState?.getBoolean(KEY_INVALID_EMAIL_SHOWN) ?: false
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        shouldShowInvalidEmailError =
            savedInstanceState?.getBoolean(KEY_INVALID_EMAIL_SHOWN) ?: false
    }

    /**
     * Order matters: applyLabels runs before setupListeners so that updateEmailHint's hint is the
     * one kept. showGenderErrorIfAny runs last to reapply a gender error stored in the arguments.
     */
    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        setupToolbar()
        applyLabels()
        setupEmailField()
        setupListeners()
        setupKeyboardListeners()
        initDeleteDialog()
        initCancelDialog()
        showGenderErrorIfAny()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_INVALID_EMAIL_SHOWN, shouldShowInvalidEmailError)
        // onSaveInstanceState can run when the view is gone, so focus is cleared only while a
        // binding exists.
        if (_binding != null) hideKeyboardAndClearFocus()
    }

    override fun onDestroyView() {
        // Focus is cleared and pending dropdown shows are cancelled while the binding is still
        // valid. The activity listeners are detached after super, and the binding is dropped last.
        hideKeyboardAndClearFocus()
        binding.yearView.cancelPendingShow()
        binding.languageView.cancelPendingShow()
        super.onDestroyView()
        requireActivity().detachFocusListener(hideKeyboardListener)
        requireActivity().detachKeyboardListener(keyboardListener)
        _binding = null
    }

    /**
     * Edit mode passes a mapped copy of the profile argument; new-profile mode passes null.
     */
    override fun createPresenter() = ProfileEditPresenter(
        profile = getProfileArg()?.let { ProfileMapper.toEditProfile(it) }
    )

    // Lets the window resize while the keyboard is open
    override fun keepsActivityState(): Boolean {
        // Each call also sets the activity window to resize for the keyboard, and the method
        // always returns true.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return true
    }

    override fun onAccountLanguageUpdated() {
        // Only sets the flag; it takes effect the next time navigateBack runs.
        launchedFromActivity = true
    }

    override fun showAvatar(avatar: Avatar, isNewProfile: Boolean) {
        // Uses the same placeholder rule as loadAvatar, but loadImage instead of the center-crop
        // loader.
        val placeholder = if (isNewProfile) R.color.new_profile_avatar_background else R.drawable.head
        getImageLoader().loadImage(
            avatar.url,
            binding.coverImageView,
            placeholder
        )
    }

    override fun showLocation(displayedLocation: String) {
        // If locationView has not been laid out yet or has a layout pending, a one-shot listener
        // sets the text on the next layout pass and then removes itself. Otherwise the text is set
        // at once.
        if (!binding.locationView.isLaidOut || binding.locationView.isLayoutRequested) {
            binding.locationView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    l: Int, t: Int, r: Int, b: Int,
                    oL: Int, oT: Int, oR: Int, oB: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    binding.locationView.setText(displayedLocation)
                }
            })
        } else {
            binding.locationView.setText(displayedLocation)
        }
    }

    override fun hideLocationHolder() {
        binding.locationHolderView.visibility = View.GONE
    }

    // =========================================================================
    // NAVIGATION
    // =========================================================================

    fun openLocationPicker() {
        // Closes the keyboard even when navigation is skipped because the fragment is no longer
        // the current destination.
        hideKeyboardAndClearFocus()
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.action_profile_to_location)
        }
    }

    fun openAvatarEditor() {
        hideKeyboardAndClearFocus()
        // The destination check stops a second navigate from a destination that lacks this action,
        // which NavController rejects with an exception.
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.action_profile_to_avatar)
        }
    }

    override fun navigateToEdit() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.action_profile_to_edit_profile)
        }
    }

    override fun navigateBack() {
        // After an account language update, the profiles management activity is opened instead of
        // navigating up the graph.
        if (launchedFromActivity) {
            requireActivity().showProfilesManageActivity()
        } else {
            findNavController().navigateUp()
        }
    }

    override fun onNavigateBack() {
        // A pending bottom-bar item from the tab listener takes priority over plain back
        // navigation.
        val item = selectedMenuItem
        if (item != null) {
            findNavController().navigateToMenuItem(item)
        } else {
            navigateBack()
        }
    }

    override fun navigateToTrialExpired(mode: AppMode) {
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.action_profile_to_trial_expired,
                TrialExpiredFragment.newArgs(mode)
            )
        }
    }

    /**
     * True only while the navigation controller's current destination is this fragment's
     * destination.
     */
    override fun isNavigationEnabled() =
        findNavController().currentDestination?.id == R.id.profile_fragment

    // =========================================================================
    // ERROR / STATE
    // =========================================================================

    override fun setLoading(loading: Boolean) {
        // Disables the input containers while loading and shows the app bar progress; loading
        // false re-enables them and hides it.
        binding.nameHolderView.isEnabled = !loading
        binding.emailLayout.isEnabled = !loading
        binding.paymentRadioGroup.isEnabled = !loading
        binding.addressLayout.isEnabled = !loading
        binding.cardNumberLayout.isEnabled = !loading
        binding.locationHolderView.isEnabled = !loading
        binding.termsCheckBox.isEnabled = !loading
        binding.optInCheckBox.isEnabled = !loading
        if (loading) {
            appBar.showProgress()
        } else {
            appBar.hideProgress()
        }
    }

    override fun setExclamationBadgeVisible(visible: Boolean) {
        binding.exclamationBadgeView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showSnackbar(message: String) {
        // All presenter messages use a short snackbar anchored to the scroll root.
        val snackbar = Snackbar.make(binding.rootView, message, Snackbar.LENGTH_SHORT)
        snackbar.showSnackbar(true)
    }

    override fun setConfirmEmailVisible(visible: Boolean) {
        binding.confirmProfileEmailButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setPushHintVisible(visible: Boolean) {
        binding.pushNotificationsHintView.visibility = visible.booleanToVisibility()
    }

    /**
     * The error callbacks below differ only in which translated message they show in a snackbar.
     */
    override fun showMaintenance() {
        showSnackbar(
            appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.error_maintenance_view_message)
            )
        )
    }

    override fun showNoData() {
        showSnackbar(
            appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.error_no_data_toast_title)
            )
        )
    }

    override fun showNoConnectivity() {
        showSnackbar(
            appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.error_no_connectivity_toast_title)
            )
        )
    }

    override fun showBlockedStatus() {
        showSnackbar(
            appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.error_user_blocked_status_message)
            )
        )
    }

    override fun showEmailRequiredError() {
        // The email error slot is shared by required, invalid, custom and verification messages,
        // so each new one replaces the last.
        binding.emailLayout.error = appNavigator.getString(
            TranslationNames.getTranslationName(StringKey.profile_error_field_required)
        )
    }

    override fun showInvalidEmailError() {
        binding.emailLayout.error = appNavigator.getString(
            TranslationNames.getTranslationName(StringKey.error_email_invalid)
        )
    }

    override fun showNameError(message: String) {
        binding.nameHolderView.error = message
    }

    override fun showNameRequiredError() {
        binding.nameHolderView.error = appNavigator.getString(
            TranslationNames.getTranslationName(StringKey.profile_error_field_required)
        )
    }

    override fun showEmailError(message: String) {
        binding.emailLayout.error = message
    }

    override fun showYearRequiredError() {
        binding.addressLayout.error = appNavigator.getString(
            TranslationNames.getTranslationName(StringKey.profile_error_field_required)
        )
    }

    override fun showLanguageRequiredError() {
        binding.cardNumberLayout.error = appNavigator.getString(
            TranslationNames.getTranslationName(StringKey.profile_error_field_required)
        )
    }

    override fun showLanguageError(message: String) {
        binding.cardNumberLayout.error = message
    }

    override fun showGenderRequiredError() {
        showGenderError(
            appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.profile_error_field_required)
            )
        )
    }

    override fun showGenderError(message: String) {
        // Switches the title style, shows the divider and message, and applies the error tint to
        // all three radio buttons. If the tint list cannot be loaded, the buttons keep their tint.
        binding.genderTitleView.setTextAppearanceCompat(R.style.Text14Mosaic10)
        binding.dividerView.visibility = View.VISIBLE
        binding.subtitleText.visibility = View.VISIBLE
        binding.subtitleText.text = message

        val color = resources.getColor(R.color.MidnightMoon, null)
        val tint = ResourcesCompat.getColorStateList(resources, R.color.selector_radio_error, null)

        tint?.let {
            binding.maleView.setRadioButtonTint(color, it)
            binding.femaleView.setRadioButtonTint(color, it)
            binding.otherView.setRadioButtonTint(color, it)
        }

        // Stored in the arguments bundle so that showGenderErrorIfAny can restore the error when
        // the view is recreated.
        arguments?.putString(KEY_GENDER_ERROR, message)
    }

    override fun showYearError(message: String) {
        binding.addressLayout.error = message
    }

    override fun clearGenderError() {
        // Undoes showGenderError step by step and removes the stored message so it is not restored
        // later.
        binding.genderTitleView.setTextAppearanceCompat(R.style.Text14Mosaic15)
        binding.dividerView.visibility = View.GONE
        binding.subtitleText.visibility = View.GONE
        binding.subtitleText.text = null

        val color = ContextCompat.getColor(requireContext(), R.color.GrayMosaic10)
        val tint = ResourcesCompat.getColorStateList(resources, R.color.selector_radio, null)

        tint?.let {
            binding.maleView.setRadioButtonTint(color, it)
            binding.femaleView.setRadioButtonTint(color, it)
            binding.otherView.setRadioButtonTint(color, it)
        }

        arguments?.remove(KEY_GENDER_ERROR)
    }

    override fun clearEmailError() {
        binding.emailLayout.error = null
    }

    override fun clearErrors() {
        // Clears the name error and helper, the email error, both dropdown errors and the gender
        // error.
        binding.nameHolderView.error = null
        binding.nameHolderView.helperText = null
        clearEmailError()
        clearYearErrorState()
        clearYearError()
        clearGenderError()
    }

    override fun clearYearErrorState() {
        binding.addressLayout.error = null
    }

    override fun clearYearError() {
        binding.cardNumberLayout.error = null
    }

    override fun setEmailVerificationVisible(visible: Boolean) {
        // The verification notice is shown in the email error slot, so hiding it also removes any
        // other email error.
        if (visible) {
            binding.emailLayout.error = appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.settings_verification)
            )
        } else {
            binding.emailLayout.error = null
        }
    }

    override fun setNameHelperVisible(visible: Boolean) {
        if (visible) {
            // The name helper text is separate from the name error, and clearErrors resets both.
            binding.nameHolderView.setHelperText(
                appNavigator.getString(
                    TranslationNames.getTranslationName(StringKey.profile_name_textfield_hint)
                )
            )
        } else {
            binding.nameHolderView.helperText = null
        }
    }

    override fun showCancelEditDialog() {
        // Does nothing if the dialog has not been built yet by onViewBound.
        cancelEditDialog?.show(requireActivity().supportFragmentManager, TAG_CANCEL_EDIT_DIALOG)
    }

    override fun onBackPressed(): Boolean {
        // Always consumes back; the presenter chooses between leaving and showing the cancel
        // dialog.
        hideKeyboardAndClearFocus()
        presenter?.onBackPressed()
        return true
    }

    private fun isBottomBarShown() = showBottomBarLazy.value

    // =========================================================================
    // DATA
    // =========================================================================

    override fun showProfile(profile: UserProfile) {
        // showLoading here reveals the form. Each setText and check call fires its listener, so
        // the presenter receives the loaded name, email, gender and year. The language name is set
        // as plain text, and setLanguage is called only on an item click.
        showLoading()
        binding.nameView.setText(profile.name)
        binding.emailView.setText(profile.email)
        binding.paymentRadioGroup.check(
            radioIdFromGender(Salutation.fromValue(profile.gender))
        )
        binding.yearView.setText(profile.birthYear)
        binding.languageView.setText(profile.language?.name)
        binding.termsCheckBox.isChecked = profile.emailNotifications
        binding.optInCheckBox.isChecked = profile.pushNotifications

        loadAvatar(profile)
        showProfileLocation(profile)
    }

    override fun setLanguages(languages: List<Language>) {
        // Replaces the adapter contents with the new list and reveals the form.
        showLoading()
        languageAdapter?.clear()
        languageAdapter?.addAll(languages.toMutableList())
    }

    override fun setConfirmEmailAction(onConfirmEmail: () -> Unit) {
        // Replaces any earlier confirm action with the presenter's callback.
        binding.confirmProfileEmailButton.setOnClickListener { onConfirmEmail() }
    }

    override fun setConfirmEmailEnabled(enabled: Boolean) {
        binding.confirmProfileEmailButton.isEnabled = enabled
    }

    override fun setShouldShowInvalidEmailError(show: Boolean) {
        // Read only when the email field loses focus, and saved with the instance state.
        shouldShowInvalidEmailError = show
    }

    override fun openSubscriptions() {
        // Opens the store's subscription management page in the browser.
        requireContext().openInBrowser(
            "https://play.google.com/store/account/subscriptions"
        )
    }

    override fun showConfirmationEmailSent() {
        // Same short snackbar as showSnackbar, with a fixed translated message.
        val snackbar = Snackbar.make(
            binding.rootView,
            appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.profile_confirmationEmailSent)
            ),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    override fun showChangeMailInfo() {
        // Uses LENGTH_LONG, unlike the other snackbars in this class.
        val snackbar = Snackbar.make(
            binding.rootView,
            appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.settings_changeMailInfo)
            ),
            Snackbar.LENGTH_LONG
        )
        snackbar.showSnackbar(true)
    }

    override fun showProfileDeleted() {
        // A toast is used for the deletion message instead of a snackbar on the form.
        Toast.makeText(
            requireContext(),
            appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.profile_deleted_message)
            ),
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun showDeleteProfileFlow() {
        // Hides the form and shows the canceled-subscription view, whose action asks the presenter
        // to check platform support.
        binding.subscriptionView.showCanceledWebSubscription {
            presenter.checkPlatformSupport()
        }
        binding.constraintContainer.visibility = View.GONE
    }

    override fun hideLoadingState() {
        hideLoading()
    }

    private fun saveProfile() {
        // Closes the keyboard before submitting; the presenter validates the form and answers
        // through the error and navigation callbacks.
        hideKeyboardAndClearFocus()
        presenter.submitProfile()
    }

    private fun getImageLoader() = imageLoaderLazy.value

    private fun getProfileArg() = profileLazy.value

    private fun showLoading() {
        // Despite its name, this hides subscriptionView and shows the form container.
        binding.subscriptionView.hide()
        binding.constraintContainer.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        // The inverse of showLoading: shows subscriptionView and hides the form.
        binding.subscriptionView.visibility = View.VISIBLE
        binding.constraintContainer.visibility = View.GONE
    }

    private fun showGenderErrorIfAny() {
        // An empty stored message is ignored, so the radio buttons keep their normal look.
        arguments?.getString(KEY_GENDER_ERROR)?.let { message ->
            if (message.isNotEmpty()) {
                showGenderError(message)
            }
        }
    }

    /**
     * Only the delete item is handled, and it opens the delete dialog built in onViewBound.
     */
    private fun handleMenuItem(item: MenuItem): Boolean = when (item.itemId) {
        R.id.action_delete_profile -> {
            deleteDialog?.show(
                requireActivity().supportFragmentManager,
                TAG_DELETE_DIALOG
            )
            true
        }

        else -> false
    }

    private fun onEmailFocusChanged(view: View, isFocused: Boolean) {
        // Example: focusing the field clears its error. When the field loses focus, the
        // invalid-email message appears if the flag is true and the error is cleared if it is
        // false.
        if (view == binding.emailView) {
            if (isFocused) {
                binding.emailLayout.error = null
            } else if (shouldShowInvalidEmailError) {
                binding.emailLayout.error = appNavigator.getString(
                    TranslationNames.getTranslationName(StringKey.error_email_invalid)
                )
            } else {
                binding.emailLayout.error = null
            }
        }
    }

    companion object {
        private const val ARG_PROFILE = "profile"
        private const val ARG_SHOW_BOTTOM_NAV = "showBottomBar"
        private const val TAG_DELETE_DIALOG = "DELETE_DIALOG_TAG"
        private const val TAG_CANCEL_EDIT_DIALOG = "CANCEL_EDIT_DIALOG_TAG"
        /**
         * Key for the invalid-email flag in the saved-state bundle.
         */
        private const val KEY_INVALID_EMAIL_SHOWN = "shouldShowInvalidEmailError"
        /**
         * Delay in milliseconds between a dropdown closing and its field losing focus.
         */
        private const val DROPDOWN_CLEAR_FOCUS_DELAY_MS: Long = 100
        /**
         * Key for the gender error message, which is kept in the arguments bundle and not in the
         * saved state.
         */
        private const val KEY_GENDER_ERROR = "genderErrorMessage"

        /**
         * Carries no profile, so the fragment opens as a new-profile form.
         */
        fun createBundle(showBottomNav: Boolean) = Bundle().apply {
            putBoolean(ARG_SHOW_BOTTOM_NAV, showBottomNav)
        }

        /**
         * Stores the profile as a Serializable that profileLazy reads back, which puts the
         * fragment in edit mode.
         */
        fun createEditBundle(profile: UserProfile, showBottomNav: Boolean) = Bundle().apply {
            putSerializable(ARG_PROFILE, profile)
            putBoolean(ARG_SHOW_BOTTOM_NAV, showBottomNav)
        }
    }
}
