/*
 * Shows a welcome panel with translated texts and an explore button, but drives it with
 * SearchPresenter and implements SearchView. Pressing explore asks the presenter to update the
 * search view, and the SearchView callbacks showSearchEmpty and showSearchCleared choose the next
 * screen. A back press clears the search through the presenter and is always reported as handled.
 * Each navigation runs only while the welcome destination is current, and the binding lives only
 * between onCreateView and onDestroyView.
 */
package com.fenrivex.presentation.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import app.base.BaseAppBarFragment
import app.databinding.ButtonPanelBinding
import app.search.presenter.SearchPresenter
import app.search.presenter.SearchView
import app.strings.StringKey
import app.strings.getTranslationName
import app.util.AppMode
import app.util.consumeAction
import com.fenrivex.news.R

class WelcomeFragment : BaseAppBarFragment<SearchView, SearchPresenter>(), SearchView {

    private var binding: ButtonPanelBinding? = null
    private val requireBinding: ButtonPanelBinding get() = binding!!

    /**
     * Always returns true, so back never leaves this screen by itself; clearing the search through
     * the presenter decides what follows.
     */
    override fun onBackPressed(): Boolean {
        presenter.onSearchCleared()
        return true
    }

    fun navigateToTrialExpired(mode: AppMode) {}

    override fun showSearchEmpty() {
        if (isNavigationEnabled()) {
            findNavController().navigate(R.id.action_openSearchStartFragment)
        }
    }

    override fun showSearchCleared() {
        if (isNavigationEnabled()) {
            // If the activity was started from the search shortcut with this intent action, the
            // user goes to search results; otherwise the user goes to saved searches. Because
            // activity may be null, consumeAction is called on a nullable intent.
            val shortcutAction = activity?.intent.consumeAction(
                "com.fenrivex.news.NAVIGATE_TO_SEARCH_FROM_SHORTCUT_ACTION"
            )
            if (shortcutAction) {
                findNavController().navigate(R.id.action_openSearchResultFragment)
            } else {
                findNavController().navigate(R.id.action_openSearchSavedFragment)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ButtonPanelBinding.inflate(inflater, container, false)
        return requireBinding.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        setUpAppBar()
        bindViews()
    }

    override fun createPresenter(): SearchPresenter = SearchPresenter()

    /**
     * Guards every navigation here, so a callback that arrives after the screen has changed does
     * nothing.
     */
    override fun isNavigationEnabled(): Boolean {
        return findNavController().currentDestination?.id == R.id.welcomeFragment
    }

    fun navigateBack() {
    }


    private fun setUpAppBar() {
        // The app bar is not configured here as on other screens; instead it is detached from the
        // nav host and the bottom bar is hidden.
        appBar.detachFromNavHost()
        bottomBar.hide()
    }

    private fun bindViews() {
        requireBinding.subtitleText.setText(
            appNavigator.getString(getTranslationName(StringKey.register_welcome_title))
        )
        requireBinding.titleText.setText(
            appNavigator.getString(getTranslationName(StringKey.register_welcome_subtitle))
        )
        requireBinding.button.setText(
            appNavigator.getString(getTranslationName(StringKey.register_welcome_explore_button))
        )
        requireBinding.button.setOnClickListener(::onExploreClicked)
    }

    /**
     * Only notifies the presenter; any navigation follows through the SearchView callbacks above.
     */
    private fun onExploreClicked(button: View) {
        presenter.updateSearchView()
    }
}
