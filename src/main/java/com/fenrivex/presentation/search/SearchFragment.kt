/*
 * Drives the search screen as the passive view of SearchPresenter. Typed, submitted and selected
 * queries and row actions go to the presenter, which calls back the SearchPagesView and
 * ContentActionsHandler methods to switch between the results list, the suggestion panel, error
 * and subscription states, snackbars and navigation. The binding exists only between onCreateView
 * and onDestroyView, and onViewBound must finish its setup before input callbacks touch the
 * adapters. Row holders are remembered by content id when their action button is pressed, so later
 * callbacks can update that row's follow and hide toggles. A keyboard flag kept in the fragment
 * arguments decides whether the input is focused when the view is built.
 */
package com.fenrivex.presentation.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.navigation.fragment.FragmentNavigatorExtras
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import actions.BaseContentViewHolder
import actions.ContentActionsHandler
import app.alerts.DownloadAlertManager
import app.base.BaseAppBarFragment
import app.databinding.ListScreenBinding
import app.dto.Section
import app.home2.ActionParams2
import app.list.ButtonItem
import app.list.DropdownItem
import app.list.ToggleItem
import app.magazine.repository.ContentLink
import app.search.SearchPagesView
import app.search.SearchPresenter
import app.search.SuggestionAdapter
import app.strings.StringKey
import app.strings.TranslationNames
import app.ui.holder.ContentListAdapter
import app.util.IconButtonState
import app.util.AppMode
import app.util.getColorCompat
import app.util.hideKeyboardFromFragment
import app.util.openInBrowser
import app.util.shareLinkByEmail
import app.util.showKeyboard
import app.util.showSnackbar
import app.base.navigateToMenuItem
import app.viewdata.ContentItem
import app.viewdata.TopSearchViewData
import app.viewdata.ViewData
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.R
import com.fenrivex.model.common.data.Rubric
import com.fenrivex.presentation.common.views.GlobalFocusListener
import com.fenrivex.presentation.common.views.SearchInputView
import com.fenrivex.presentation.common.views.attachFocusListener
import com.fenrivex.presentation.common.views.detachFocusListener
import com.fenrivex.presentation.documentList.MagazineListFragment
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment

class SearchFragment : BaseAppBarFragment<SearchPagesView, SearchPresenter>(),
    SearchPagesView,
    ContentActionsHandler {

    /**
     * Builds the arguments bundle whose "showKeyboard" entry is read by shouldShowKeyboard and
     * rewritten by setShowKeyboardFlag; the default false leaves the input unfocused on first
     * build.
     */
    companion object Args {
        fun createArguments(isKeyboardShown: Boolean = false): Bundle =
            Bundle().apply {
                putBoolean("showKeyboard", isKeyboardShown)
            }
    }

    /**
     * Created together with the fragment instance using the base class's appNavigator;
     * showRestrictedGroup is its only user here.
     */
    private val confirmationDialog = DownloadAlertManager(appNavigator)
    private lateinit var contentListAdapter: ContentListAdapter
    private lateinit var suggestionsAdapter: SuggestionAdapter
    /**
     * Set in onCreateView and cleared in onDestroyView; any requireBinding call outside that
     * window throws a NullPointerException.
     */
    private var binding: ListScreenBinding? = null
    /**
     * Assigned in initBackPressHandler during onViewBound; onDestroyView detaches it, so
     * onDestroyView assumes onViewBound already ran.
     */
    private lateinit var hideKeyboardListener: GlobalFocusListener
    /**
     * Keys are content ids as strings, filled by trackContentView. onHolderRemoved stores null
     * instead of removing the key, and every lookup treats null as "no holder".
     */
    private var actionViewHolders = mutableMapOf<String, BaseContentViewHolder?>()

    /**
     * Clears the presenter's search state first, then lets the base class decide whether the press
     * is consumed.
     */
    override fun onBackPressed(): Boolean {
        presenter.clearSearch()
        return super.onBackPressed()
    }

    override fun createPresenter() = SearchPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ListScreenBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    /**
     * Order matters: setupViews wires input callbacks that can reach presenter callbacks, so the
     * toolbar and focus listener are set up before them.
     */
    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        initToolbar()
        initBackPressHandler()
        setupViews()
    }

    /**
     * Hides the keyboard on every resume, even if initSearchInput showed it while building the
     * view.
     */
    override fun onResume() {
        super.onResume()
        hideKeyboardFromFragment()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireActivity().detachFocusListener(hideKeyboardListener)
        binding = null
    }

    /**
     * Marks search as the selected bottom tab. Selecting another tab expands the app bar, clears
     * the search and navigates. Reselecting only expands the app bar.
     */
    private fun initToolbar() {
        appBar.detachFromNavHost()
        bottomBar.selectSearch()
        bottomBar.setOnSelectListener(
            onKiosk = { item ->
                appBar.setExpanded(true)
                presenter.clearSearch()
                findNavController().navigateToMenuItem(item)
            }
        )
        bottomBar.setOnReselectListener(
            onKiosk = {
                appBar.setExpanded(true)
            }
        )
    }

    private fun initBackPressHandler() {
        // The callback only clears the stored keyboard flag, so a later rebuilt view does not
        // refocus the input.
        hideKeyboardListener = requireActivity().attachFocusListener {
            setShowKeyboardFlag(false)
        }
    }

    private fun initContentList() {
        // Tapping a row opens its publication group; tapping its action button records the holder
        // before the presenter is told, so presenter callbacks can find that row again.
        contentListAdapter = ContentListAdapter(emptyList()).apply {
            setActionListeners(
                onContentListClicked = null,
                onContentClicked = { onContentRevealed(it) },
                onContentActionClicked = { holder, content -> trackContentView(holder, content) },
            )
            setChildContentActionsHandler(this@SearchFragment)
            setRubricClickListener { openRubric(it) }
        }

        // A vertical, non-reversed list for search results.
        requireBinding().recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireBinding().recyclerView.adapter = contentListAdapter
    }

    private fun initSearchInput() {
        // Every text change sends the input's full current text to the presenter, not the single
        // edit.
        requireBinding().searchInput.addTextWatcher(
            afterTextChanged = { presenter.onQueryChanged(requireBinding().searchInput.getText()) }
        )

        // Only gaining focus sets the flag; losing focus leaves it alone, and it is cleared only
        // by dismissKeyboard or the activity focus listener.
        requireBinding().searchInput.setOnSearchInputFocusChanged { _, hasFocus ->
            if (hasFocus) {
                setShowKeyboardFlag(hasFocus)
            }
        }

        // The keyboard is hidden before the query is submitted.
        requireBinding().searchInput.setOnDoneEditorActionListener {
            hideKeyboardFromFragment()
            presenter?.onQuerySubmitted(requireBinding().searchInput.getText())
        }

        requireBinding().searchInput.setOnKeyboardBackClick {
            dismissKeyboard()
        }

        // Restores the keyboard when the flag stored in the arguments is true; focusing the input
        // also re-sets the flag through the focus callback above.
        if (shouldShowKeyboard()) {
            requireBinding().searchInput.requestFocus()
            showKeyboard()
        }
    }

    /**
     * Hides the keyboard and clears the stored flag, so the keyboard stays closed when the view is
     * rebuilt.
     */
    private fun dismissKeyboard() {
        hideKeyboardFromFragment()
        setShowKeyboardFlag(false)
    }

    private fun setShowKeyboardFlag(show: Boolean) {
        // Keeps the keyboard flag in the fragment arguments
        arguments?.putBoolean("showKeyboard", show)
    }

    /**
     * Sets the suggestion panel title from the translated search-results string and wires a
     * vertical list whose selections are submitted as queries.
     */
    private fun initSuggestions() {
        requireBinding().searchBarBinding.titleText.text =
            appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.search_results_title)
            )
        suggestionsAdapter = SuggestionAdapter(
            suggestions = emptyList(),
            highlightColor = requireContext().getColorCompat(2131099768)
        )
        // A chosen suggestion is submitted as the whole query, just like pressing Done.
        suggestionsAdapter.setOnSuggestionSelectedListener {
            presenter.onQuerySubmitted(it)
        }
        requireBinding().searchBarBinding.itemList.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireBinding().searchBarBinding.itemList.adapter = suggestionsAdapter
    }

    /**
     * initSuggestions must run before initSearchInput: showSuggestions2 and hideSearchHint use
     * suggestionsAdapter with no isInitialized check, and input callbacks can reach them.
     */
    private fun setupViews() {
        initContentList()
        initSuggestions()
        initSearchInput()
    }

    /**
     * Clears the error and subscription overlays, hides the results list and shows the suggestion
     * panel with its divider and title. hideSearchHint reverses this.
     */
    private fun showSuggestions2(suggestions: List<String>, queryTerm: String) {
        resetViews()
        requireBinding().recyclerView.isVisible = false
        requireBinding().searchBarBinding.rootView.isVisible = true
        suggestionsAdapter.updateSuggestions(suggestions, queryTerm)
        requireBinding().searchBarBinding.divider.visibility = View.VISIBLE
        requireBinding().searchBarBinding.titleText.visibility = View.VISIBLE
    }

    /**
     * Navigates only while search is the current destination, because navigating with an action id
     * the current destination lacks throws in the Navigation library. A null link throws at the !!
     * operator.
     */
    private fun openMagazineList(link: ContentLink?, title: String) {
        if (isNavigationEnabled()) {
            findNavController().navigate(
                R.id.action_search_to_documentList,
                MagazineListFragment.newArguments(
                    link!!,
                    title
                )
            )
        }
    }

    /**
     * For example, groupId 42 yields ContentLink.create(Section.PUBLICATION_GROUPS, "42") with the
     * group name as the list title.
     */
    private fun openPublicationGroup(item: TopSearchViewData) {
        openMagazineList(
            ContentLink.create(Section.PUBLICATION_GROUPS, item.groupId.toString()),
            item.groupName
        )
    }

    private fun openRubric(rubric: Rubric) {
        openMagazineList(
            ContentLink.create(Section.RUBRICS, rubric.id.toString()),
            rubric.name
        )
    }

    /**
     * Only TopSearchViewData holders are stored. A second click on the same id replaces the
     * earlier holder, and the presenter is told about every kind of content.
     */
    private fun trackContentView(holder: BaseContentViewHolder, content: ContentItem) {
        if (content is TopSearchViewData) {
            actionViewHolders[content.id.toString()] = holder
        }
        presenter.onContentClicked(content)
    }

    /**
     * Row taps on any other content type do nothing.
     */
    private fun onContentRevealed(content: ContentItem) {
        if (content is TopSearchViewData) {
            openPublicationGroup(content)
        }
    }

    /**
     * Missing keys count as false. For example, values {0: true, 3: false} give a follow toggle
     * that is on and enabled and a hide toggle that is off; with 3 true the follow toggle is
     * disabled.
     */
    private fun applyActionState(holder: BaseContentViewHolder, actionParams: ActionParams2) {
        // Action states are keyed by action id: 0 follow, 3 hide
        val hiddenValue = actionParams.values()[3] ?: false
        val isTrialMode = actionParams.isTrialMode()
        val isFollowed = actionParams.values()[0] ?: false
        holder.selectItem(ToggleItem.createFollowToggle(0, isFollowed, !hiddenValue, isTrialMode))
        holder.selectItem(ToggleItem.createHiddenToggle(3, hiddenValue, isTrialMode))
    }

    /**
     * Calls selectAdapterItem once per id, in list order; runAction does this before
     * applyActionState.
     */
    private fun removeActions(holder: BaseContentViewHolder, actions: List<Int>) {
        actions.forEach { actionId ->
            holder.selectAdapterItem(actionId)
        }
    }

    /**
     * Falls back to false when there are no arguments or the key is absent.
     */
    private fun shouldShowKeyboard(): Boolean = arguments?.getBoolean("showKeyboard", false) ?: false

    private fun requireBinding() = binding!!

    /**
     * Shows a short snackbar on contentLayout with the translated unfollowed message.
     */
    override fun showProgress() {
        val snackbar = Snackbar.make(
            requireBinding().contentLayout,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.unfollowed_toast_message)),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    override fun setProgressVisible(show: Boolean) {
        requireBinding().progressView.isVisible = show
    }

    /**
     * Shows a short snackbar with the translated no-data error title.
     */
    override fun showRetry() {
        val snackbar = Snackbar.make(
            requireBinding().contentLayout,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_no_data_toast_title)),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    /**
     * The input's icon, when tapped, closes the keyboard, clears the stored flag and clears the
     * search.
     */
    override fun showRetryPrompt() {
        requireBinding().searchInput.showIconWithClick {
            dismissKeyboard()
            presenter.clearSearch()
        }
    }

    /**
     * Shows a short snackbar with the translated no-connectivity title.
     */
    override fun showNoResults() {
        val snackbar = Snackbar.make(
            requireBinding().contentLayout,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_no_connectivity_toast_title)),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    /**
     * Hides the kiosk entry of the bottom bar; clearResults shows it again.
     */
    override fun showSearchBar() {
        bottomBar.setKioskVisible(false)
    }

    /**
     * Hides results, the suggestion panel and the error view, empties the list, then shows the
     * no-active-subscription state. The isInitialized check lets this run before setupViews.
     */
    override fun hideSearchBar() {
        hideResults()
        requireBinding().errorView.hide()
        if (::contentListAdapter.isInitialized) {
            contentListAdapter.updateItems(emptyList())
        }
        requireBinding().subscriptionView.showNoActiveSubscription()
    }

    override fun showEmptyState() {
        requireBinding().searchInput.hideIconWithClick(null)
    }

    override fun clearResults() {
        bottomBar.setKioskVisible(true)
    }

    override fun showSearchResults(searchContent: List<ViewData>) {
        resetViews()
        if (::contentListAdapter.isInitialized) {
            contentListAdapter.updateItems(searchContent)
        }
    }

    /**
     * An empty list hides the panel and shows the results list again; otherwise the panel replaces
     * the list.
     */
    override fun showSuggestions(suggestions: List<String>, queryTerm: String) {
        if (suggestions.isEmpty()) {
            hideSearchHint()
        } else {
            showSuggestions2(suggestions, queryTerm)
        }
    }

    /**
     * Hides results and the subscription view, then shows the no-connectivity error; its retry
     * reloads top searches.
     */
    override fun hideFilters() {
        hideResults()
        requireBinding().subscriptionView.hide()
        requireBinding().errorView.showNoConnectivity { presenter.loadTopSearches() }
    }

    /**
     * Opens the store's subscription management page in an external browser.
     */
    override fun showFilters() {
        requireContext().openInBrowser("https://play.google.com/store/account/subscriptions")
    }

    /**
     * Enables the input before writing to it; a null text is shown as an empty field.
     */
    override fun showSearchQuery(searchText: String?) {
        requireBinding().searchInput.enableInput()
        requireBinding().searchInput.setText(searchText ?: "")
    }

    /**
     * Shows the results list and hides the suggestion panel, emptying its adapter and hiding its
     * divider and title.
     */
    override fun hideSearchHint() {
        requireBinding().recyclerView.isVisible = true
        requireBinding().searchBarBinding.rootView.isVisible = false
        suggestionsAdapter.updateSuggestions(emptyList())
        requireBinding().searchBarBinding.divider.visibility = View.GONE
        requireBinding().searchBarBinding.titleText.visibility = View.GONE
    }

    /**
     * Only TopSearchViewData rows get a dropdown, and only while the subscription is not expired;
     * all other cases return null.
     */
    override fun getDropdownItems(content: ContentItem): List<DropdownItem>? {
        if (content is TopSearchViewData && !presenter.isSubscriptionExpired()) {
            return buildFilterChips()
        }
        return null
    }

    /**
     * True only while the navigation controller's current destination is this screen; every
     * navigation here checks it first.
     */
    override fun isNavigationEnabled() =
        findNavController().currentDestination?.id == R.id.searchFragment

    /**
     * Ids 0, 2 and 3 match onDropdownItemSelected and the keys read by applyActionState. The
     * follow toggle starts off and disabled until runAction applies the real state.
     */
    private fun buildFilterChips(): List<DropdownItem> {
        return listOf(
            ToggleItem.createFollowToggle(
                0,
                isFollowing = false,
                isEnabled = false,
                isTrialMode = presenter.isTrialMode()
            ),
            ButtonItem.createShareItem(2),
            ToggleItem.createHiddenToggle(
                3,
                isHidden = false,
                isTrialMode = presenter.isTrialMode()
            )
        )
    }

    /**
     * Moves to the suggestions screen with contentContainer as a shared element named
     * "searchHolderView", and only while search is current.
     */
    override fun showSearchText(text: String) {
        if (isNavigationEnabled()) {
            val searchTransitionName = "searchHolderView"
            val extras = FragmentNavigatorExtras(requireBinding().contentContainer to searchTransitionName)
            findNavController().navigate(R.id.action_search_to_suggestions, null, null, extras)
        }
    }

    override fun showTrialPrompt() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.action_search_enter_trial_mode)
        }
    }

    /**
     * Shows the downloads entry of the bottom bar; hideEmptyState hides it.
     */
    override fun showTabs() {
        bottomBar.setDownloadsVisible(true)
    }

    /**
     * Same teardown as hideSearchBar, but it shows the user-blocked state, whose retry reloads top
     * searches.
     */
    override fun hideTabs() {
        hideResults()
        requireBinding().errorView.hide()
        if (::contentListAdapter.isInitialized) {
            contentListAdapter.updateItems(emptyList())
        }
        requireBinding().subscriptionView.showUserBlocked { presenter.loadTopSearches() }
    }

    /**
     * Hides both the results list and the suggestion panel; callers then show an error or
     * subscription view.
     */
    private fun hideResults() {
        requireBinding().recyclerView.isVisible = false
        requireBinding().searchBarBinding.rootView.isVisible = false
    }

    /**
     * Shows the maintenance error in place of results; its retry reloads top searches.
     */
    override fun showPageLoading() {
        hideResults()
        requireBinding().subscriptionView.hide()
        requireBinding().errorView.showMaintenance {
            presenter.loadTopSearches()
        }
    }

    /**
     * Hides only the error and subscription overlays; list and panel visibility is left to the
     * caller.
     */
    private fun resetViews() {
        requireBinding().errorView.hide()
        requireBinding().subscriptionView.hide()
    }

    /**
     * Empties the list and shows the canceled web subscription state; its retry calls
     * initPlatformFeatures, not loadTopSearches.
     */
    override fun hidePageLoading() {
        hideResults()
        requireBinding().errorView.hide()
        if (::contentListAdapter.isInitialized) {
            contentListAdapter.updateItems(emptyList())
        }
        requireBinding().subscriptionView.showCanceledWebSubscription { presenter.initPlatformFeatures() }
    }

    /**
     * Shows the given text as is, without translation.
     */
    override fun showErrorMessage(errorMessage: String) {
        val snackbar = Snackbar.make(requireBinding().contentLayout, errorMessage, Snackbar.LENGTH_SHORT)
        snackbar.showSnackbar(true)
    }

    override fun hideEmptyState() {
        bottomBar.setDownloadsVisible(false)
    }

    /**
     * Recomputes the layout height only for a tracked TopSearchViewData holder; untracked or
     * cleared ids return early.
     */
    override fun showPage(content: ContentItem) {
        if (content is TopSearchViewData) {
            val holder = actionViewHolders[content.id.toString()] ?: return
            holder.updateLayoutHeight()
        }
    }

    override fun onContentHidden(content: ContentItem) {
    }

    /**
     * Uses actionParams.id() as the map key and does nothing if no holder is tracked for it.
     * Removed actions are applied before the toggle states.
     */
    override fun runAction(actionParams: ActionParams2) {
        val holder = actionViewHolders[actionParams.id().toString()] ?: return
        removeActions(holder, actionParams.removedActions())
        applyActionState(holder, actionParams)
    }

    override fun getContentMenu(content: ContentItem): IconButtonState? = null

    /**
     * Shows a snackbar with the translated reveal-group message.
     */
    override fun showLoadingView() {
        val snackbar = Snackbar.make(
            requireBinding().contentLayout,
            appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.kiosk_reveal_group_notification_title)
            ),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    /**
     * Shows a snackbar with the translated hide-group message.
     */
    override fun hideLoadingView() {
        val snackbar = Snackbar.make(
            requireBinding().contentLayout,
            appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.kiosk_hide_group_notification_title)
            ),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    /**
     * Shows a snackbar with the translated follow message.
     */
    override fun showHeader() {
        val snackbar = Snackbar.make(
            requireBinding().contentLayout,
            appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.follow_toast_message)
            ),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    /**
     * Hides results and the subscription view, then shows the no-data error; its retry reloads top
     * searches.
     */
    override fun showPaywall() {
        hideResults()
        requireBinding().subscriptionView.hide()
        requireBinding().errorView.showNoData { presenter.loadTopSearches() }
    }

    /**
     * Opens the trial-expired screen with the given mode, only while search is current.
     */
    override fun showAccessMode(mode: AppMode) {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.action_search_to_trialExpired, TrialExpiredFragment.newArgs(mode))
        }
    }

    /**
     * The subject is formatted with the publication name. The message is formatted with the name,
     * the group link and a fixed site address, and the link is also passed separately to the email
     * share.
     */
    override fun showPublication(publicationName: String, publicationGroupLink: String) {
        val subject = appNavigator.getFormattedString(
            TranslationNames.getTranslationName(StringKey.publication_group_share_link_email_subject),
            publicationName
        )
        val message = appNavigator.getFormattedString(
            TranslationNames.getTranslationName(StringKey.publication_group_share_link_email_message),
            publicationName,
            publicationGroupLink,
            "https://www.publisher.example/news/"
        )
        requireActivity().shareLinkByEmail(subject, message, publicationGroupLink)
    }

    /**
     * Shows a snackbar with the translated maintenance message.
     */
    override fun hideKeyboard() {
        val snackbar = Snackbar.make(
            requireBinding().contentLayout,
            appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.error_maintenance_view_message)
            ),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    /**
     * Confirming the dialog unhides the title with this subscription id; the fixed tag names the
     * dialog in the activity's fragment manager.
     */
    override fun showRestrictedGroup(subscriptionId: Long) {
        confirmationDialog.showHidePublicationDialog(
            positiveAction = { presenter.unhideTitle(subscriptionId) },
            fragmentManager = requireActivity().supportFragmentManager,
            tag = "searchHideGroupConfirmationDialog"
        )
    }

    /**
     * Sends the "icon_button_state_updated" payload to the list adapter, but only once it exists.
     */
    override fun hideLoading() {
        if (::contentListAdapter.isInitialized) {
            contentListAdapter.addPayload("icon_button_state_updated")
        }
    }

    /**
     * Any other id, and any content that is not TopSearchViewData, is ignored.
     */
    override fun onDropdownItemSelected(content: ContentItem, dropdownItem: DropdownItem) {
        if (content is TopSearchViewData) {
            // Item ids: 0 follow, 2 share, 3 hide
            when (dropdownItem.id) {
                0 -> presenter.onFollowClicked(content.groupId)
                2 -> presenter.shareContent(content)
                3 -> presenter.onHiddenTitleClicked(content.groupId)
            }
        }
    }

    /**
     * Shows a snackbar with the translated unable-to-process message.
     */
    override fun showSearchHint() {
        val snackbar = Snackbar.make(
            requireBinding().contentLayout,
            appNavigator.getString(
                TranslationNames.getTranslationName(StringKey.error_unable_to_process)
            ),
            Snackbar.LENGTH_SHORT
        )
        snackbar.showSnackbar(true)
    }

    /**
     * True only when a tracked holder exists for the id and reports isReady; every other case is
     * false.
     */
    override fun showContent(content: ContentItem): Boolean {
        if (content is TopSearchViewData) {
            return actionViewHolders[content.id.toString()]?.isReady() ?: false
        }
        return false
    }

    /**
     * Storing null keeps the key in the map; later lookups treat it as missing.
     */
    override fun onHolderRemoved(holderId: String) {
        actionViewHolders[holderId] = null
    }
}
