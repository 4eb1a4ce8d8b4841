/*
 * Shows a searchable list of locations. The fragment inflates a search-results layout and passes
 * query text, item clicks and screen resets to LocationPresenter, then shows the lists that come
 * back through the LocationView callbacks. A boolean in the fragment's own arguments records
 * whether the search keyboard was open, and setupViews reads it to decide whether to focus the
 * field and show the keyboard when the view is built again. The view binding exists from
 * onCreateView to onDestroyView, and the activity focus listener is attached in onViewBound and
 * detached in onDestroyView.
 */
package com.fenrivex.presentation.location

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.BaseAppBarFragment
import app.base.ScrollMode
import app.base.createClickListener
import com.fenrivex.R
import com.fenrivex.model.common.data.Location
import com.fenrivex.presentation.common.views.GlobalFocusListener
import com.fenrivex.presentation.common.views.attachFocusListener
import com.fenrivex.presentation.common.views.detachFocusListener
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment
import app.databinding.SearchResultsBinding
import location.BoxedFullSection
import location.LocationPresenter
import location.LocationView
import app.strings.StringKey
import app.strings.getTranslationName
import app.util.AppMode
import app.util.hideKeyboardFromFragment
import app.util.showKeyboard

class LocationFragment : BaseAppBarFragment<LocationView, LocationPresenter>(), LocationView {
    /**
     * Assigned in setupKeyboardFocusListener; as a lateinit it makes onDestroyView throw if
     * onViewBound never ran.
     */
    private lateinit var keyboardFocusListener: GlobalFocusListener
    private lateinit var locationAdapter: BoxedFullSection
    private var _binding: SearchResultsBinding? = null

    companion object {
        private const val KEY_KEYBOARD_SHOWN = "showKeyboard"

        /**
         * The default of true means a screen opened without an explicit value focuses the search
         * field and opens the keyboard.
         */
        fun createArguments(isKeyboardShown: Boolean = true) = Bundle().apply {
            putBoolean(KEY_KEYBOARD_SHOWN, isKeyboardShown)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A bundle is created when none was passed so setKeyboardShownFlag has somewhere to write;
        // with null arguments its safe call would drop every update.
        if (arguments == null) {
            arguments = createArguments()
        }
    }

    override fun createPresenter() = LocationPresenter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = SearchResultsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * setupViews creates locationAdapter, so onLocationsLoaded and hideLocations, which use it,
     * must not be called before this runs.
     */
    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        setupAppBar(view)
        setupSearchTexts()
        setupKeyboardFocusListener()
        setupViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireActivity().detachFocusListener(keyboardFocusListener)
        // After this, any binding access throws through the non-null assertion in the binding
        // getter.
        _binding = null
    }

    override fun onStop() {
        super.onStop()
        // Only hides the keyboard; the stored flag is kept, so a rebuilt view reopens the keyboard
        // if it was open before.
        hideKeyboardFromFragment()
    }

    private fun hideKeyboardAndClearFlag() {
        hideKeyboardFromFragment()
        setKeyboardShownFlag(false)
    }

    private fun renderLocations(locations: List<Location>) {
        locationAdapter.setItems(locations)
        binding.recyclerView.isVisible = true
    }

    /**
     * Valid only between onCreateView and onDestroyView; outside that window it throws
     * NullPointerException.
     */
    private val binding: SearchResultsBinding
        get() = _binding!!

    /**
     * A missing bundle and a missing key both read as true.
     */
    private val shouldShowKeyboard: Boolean
        get() = arguments?.getBoolean(KEY_KEYBOARD_SHOWN, true) ?: true

    private fun setupKeyboardFocusListener() {
        keyboardFocusListener = requireActivity().attachFocusListener {
            setKeyboardShownFlag(false)
        }
    }

    private fun setupAppBar(view: View) {
        appBar.configureCollapsing(view, ScrollMode.NONE) {
            initialize()
            setScrollingEnabled(false)
            lockScroll()
            hideFooter()
            setTitle(
                appNavigator.getString(getTranslationName(StringKey.location_title))
            )
            hideFooter()
            setNavigationIcon2(onClick = this@LocationFragment.createClickListener())
        }

        bottomBar.reselectCurrentTab()
        // Any bottom-bar selection expands the app bar and asks the presenter to reset the screen.
        bottomBar.setOnSelectListener(onAny = {
            appBar.setExpanded(true)
            presenter.onScreenReset()
        })
    }

    override fun setAppBarExpanded(expanded: Boolean) {
        // Despite the name, the flag switches the app bar's progress indicator on or off, not its
        // expansion.
        if (expanded) appBar.showProgress() else appBar.hideProgress()
    }

    private fun setupSearchTexts() {
        binding.searchInput.setSearchHint(
            appNavigator.getString(
                getTranslationName(StringKey.location_search_hint)
            )
        )
        binding.titleText.text = appNavigator.getString(
            getTranslationName(StringKey.location_region_title)
        )
    }

    private fun setupViews() {
        locationAdapter = BoxedFullSection(emptyList()).apply {
            setOnItemClick { presenter.onLocationSelected(it) }
        }
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(
                this@LocationFragment.context,
                LinearLayoutManager.VERTICAL,
                false
            )
            adapter = locationAdapter
            addItemDecoration(
                DividerItemDecoration(
                    this@LocationFragment.context,
                    DividerItemDecoration.VERTICAL
                ).apply {
                    setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.divider)!!)
                }
            )
        }
        binding.searchInput.apply {
            addTextWatcher({
                // Each change sends the whole current text of the field to the presenter, not just
                // the edited part.
                presenter.onQueryChanged(binding.searchInput.getText())
            })
            setOnSearchInputFocusChanged { view, hasFocus ->
                if (!hasFocus) return@setOnSearchInputFocusChanged
                setKeyboardShownFlag(hasFocus)
            }
            setOnDoneEditorActionListener {
                hideKeyboardAndClearFlag()
            }
            setOnKeyboardBackClick {
                hideKeyboardAndClearFlag()
            }
        }

        // For example, arguments from createArguments(false) give false here, so the field stays
        // unfocused and the keyboard closed.
        if (shouldShowKeyboard) {
            binding.searchInput.requestInputFocus()
            showKeyboard()
        }
    }

    override fun setupBackPressListener() {
        // The back icon closes the keyboard, clears the flag and resets the screen, but does not
        // leave the fragment.
        binding.searchInput.showIconWithClick {
            hideKeyboardAndClearFlag()
            presenter.onScreenReset()
        }
    }

    private fun setKeyboardShownFlag(showing: Boolean) {
        // The flag is written into the arguments bundle, which Android saves with the fragment's
        // state, so it outlives the view.
        arguments?.putBoolean(KEY_KEYBOARD_SHOWN, showing)
    }

    /**
     * Back also resets the screen through the presenter, which clears the search state; the
     * return value is still the superclass result.
     */
    override fun onBackPressed() = presenter.onScreenReset().let {
        super.onBackPressed()
    }

    override fun setQueryText(locationQueryText: String?) {
        // A null query clears the field.
        binding.searchInput.setText(locationQueryText.orEmpty())
    }

    override fun showTrialExpired(mode: AppMode) {
        // Navigation actions belong to locationFragment, so navigating while another destination
        // is current would throw; the guard skips the call.
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.action_locationFragment_to_trialExpiredFragment,
                TrialExpiredFragment.newArgs(mode)
            )
        }
    }

    override fun onLocationsLoaded(locations: List<Location>) {
        // An empty result clears the adapter and hides the list; any other result fills the
        // adapter and shows it.
        if (locations.isEmpty()) {
            hideLocations()
        } else {
            renderLocations(locations)
        }
    }

    override fun hideLocations() {
        locationAdapter.setItems(emptyList())
        binding.recyclerView.isVisible = false
    }

    override fun clearSearchText() {
        binding.searchInput.hideIconWithClick(null)
    }

    fun navigateBack() {
        findNavController().navigateUp()
    }

    // True while this fragment is the current navigation destination.
    override fun isNavigationEnabled() =
        findNavController().currentDestination?.id == R.id.locationFragment

    override fun openNextScreen() {
        // Same guard as showTrialExpired, so repeated calls after the first navigation do nothing.
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.action_locationFragment_to_nextScreen)
        }
    }
}
