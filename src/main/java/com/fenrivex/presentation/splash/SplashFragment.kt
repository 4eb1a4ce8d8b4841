package com.fenrivex.presentation.splash

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import app.base.BaseAppBarFragment
import app.core.showDownloadsHome
import app.core.showHomeExplore
import app.core.showHomeFeed
import app.core.showHomeTab1Activity
import app.core.showHomeTab2Activity
import app.core.showHomeWithDownloads
import app.core.showLoginPage
import app.core.showMagazineActivity
import app.core.showMagazineBySlug
import app.core.showMagazineHome
import app.core.showMagazineListActivity
import app.core.showMagazineListHome
import app.core.showMagazineSlugHome
import app.core.showSearchActivity
import app.core.showSearchResults
import app.core.showSearchScreen
import app.core.showSearchWithFiltersActivity
import app.core.showTrialExpired
import app.core.restartAppActivity
import app.databinding.ProgressMessageBinding
import app.deeplink.DeepLinkParams
import app.dto.PublicationType
import app.launch.LaunchPresenter
import app.launch.ReaderView
import app.strings.StringKey
import app.strings.TranslationNames
import app.util.consumeAction
import com.fenrivex.R
import com.fenrivex.model.common.data.EmailVerificationInfo
import com.fenrivex.model.common.data.ReadMagazineInfo
import com.fenrivex.presentation.common.views.AlertDialogFragment
import com.fenrivex.presentation.profiles.ProfilesFragment
import com.fenrivex.presentation.profiles.ProfileSelectionPresenter
import settings.Language2

/**
 * Launch screen that routes to the screen chosen by the presenter. When hasHostActivity is set,
 * each route starts a separate activity. Otherwise it navigates within this graph. Every route is
 * dropped once splash is no longer the current destination.
 */
class SplashFragment : BaseAppBarFragment<ReaderView, LaunchPresenter>(), ReaderView {

    companion object {
        /**
         * Matched in onRequestPermissionsResult to tell this request apart.
         */
        private const val NOTIFICATION_PERMISSION_CODE = 3232
    }

    /**
     * False until the presenter calls markActivityAttached, and never reset afterwards.
     */
    private var hasHostActivity: Boolean = false

    /**
     * Computed once, on first use in createPresenter. A null result, with no activity or no intent
     * data, is cached as well.
     */
    private val deepLinkValue by lazy {
        parseDeepLink()
    }

    private var changeContentDialog: AlertDialogFragment? = null

    private var binding: ProgressMessageBinding? = null

    private val requiredBinding: ProgressMessageBinding get() = binding!!

    private fun parseDeepLink() =
        activity?.intent?.dataString?.let { DeepLinkParams.parse(it) }

    override fun createPresenter() = LaunchPresenter(deepLinkValue)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ProgressMessageBinding.inflate(inflater, container, false)
        return requiredBinding.root
    }

    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        appBar.hide()
    }

    override fun resetView() {
        // Without this guard a late call could navigate from a screen that already left splash.
        if (!isNavigationEnabled())
            return

        findNavController().showTrialExpired(true, false)
    }

    override fun setProgressVisible(isVisible: Boolean) {
        requiredBinding.migrationView.isVisible = isVisible
    }

    override fun showMessage(message: String) {
        // requireActivity throws if the fragment is detached when the message arrives.
        Toast.makeText(requireActivity().applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    override fun showNavigation() {
        if (!isNavigationEnabled())
            return

        findNavController().navigate(R.id.get_started_nav)
    }

    override fun openTutorial() {
        if (!isNavigationEnabled())
            return

        if (hasHostActivity)
            showHomeTab1Activity(requireActivity())
        else
            findNavController().showHomeFeed()
    }

    override fun openPreferences() {
        if (!isNavigationEnabled())
            return

        if (hasHostActivity)
            showHomeTab2Activity(requireActivity())
        else
            findNavController().showHomeExplore()
    }

    override fun setPageNumber(page: Int) {
        // Leaves indeterminate mode so the value is drawn. ProgressBar clamps page to its own
        // range.
        requiredBinding.progressView.isIndeterminate = false
        requiredBinding.progressView.progress = page
    }

    override fun setLanguage(accountLanguage: Language2) {
        // Continue applies the account language through the presenter. Cancel leaves splash
        // through finishScreen.
        changeContentDialog = AlertDialogFragment.builder.create3(
            messageText = appNavigator.getString(TranslationNames.getTranslationName(StringKey.change_content_portal_dialog_message)),
            yesBtnText = appNavigator.getString(TranslationNames.getTranslationName(StringKey.change_content_portal_dialog_continue)),
            noneBtnText = appNavigator.getString(TranslationNames.getTranslationName(StringKey.change_content_portal_dialog_cancel)),
            yesClick = {
                presenter.onAccountLanguageChanged(accountLanguage)
            },
            cancelClick = { finishScreen() },
            onDismiss = null
        )
        changeContentDialog?.E9(false)
        changeContentDialog?.H9(childFragmentManager, "CHANGE_CONTENT_PORTAL_DIALOG_TAG")
    }

    override fun registerPushToken(token: String?) {
        presenter.onEmailVerificationToken(token)
    }

    override fun onEmailVerification(emailResult: EmailVerificationInfo?) {
        presenter.onEmailVerificationInfo(emailResult)
    }

    override fun onAccessToken(token: String?) {
        presenter.onEmailUpdateToken(token)
    }

    /**
     * uuids may be null and are passed through unchanged on both routes.
     */
    override fun openPublication(slug: String, uuids: ArrayList<String>?) {
        if (!isNavigationEnabled())
            return

        if (hasHostActivity)
            showMagazineBySlug(requireActivity(), slug, uuids)
        else findNavController().showMagazineSlugHome(slug, uuids)
    }

    override fun openReadMagazine(readMagazineInfo: ReadMagazineInfo, uuids: ArrayList<String>?) {
        if (!isNavigationEnabled())
            return

        if (hasHostActivity)
            showMagazineActivity(requireActivity(), readMagazineInfo, uuids)
        else
            findNavController().showMagazineHome(readMagazineInfo, uuids)
    }

    override fun openMainScreen() {
        if (!isNavigationEnabled())
            return

        if (hasHostActivity)
            showSearchActivity(requireActivity())
        else
            findNavController().showSearchResults()
    }

    override fun showErrorMessage(message: String) {
        Toast.makeText(requireActivity().applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    override fun openLogin() {
        if (!isNavigationEnabled())
            return
        if (hasHostActivity)
            showSearchWithFiltersActivity(requireActivity())
        else findNavController().showLoginPage()
    }

    override fun showLoading() {
        // Launches coming from the search shortcut go straight to search. Any other launch
        // finishes splash normally.
        val isSearch =
            consumeAction(activity?.intent, "com.fenrivex.news.NAVIGATE_TO_SEARCH_FROM_SHORTCUT_ACTION")
        if (isSearch) {
            openSearch()
        } else {
            finishScreen()
        }
    }

    override fun openSignIn() {
        if (!isNavigationEnabled())
            return
        if (hasHostActivity)
            showHomeWithDownloads(requireActivity())
        else findNavController().showDownloadsHome()
    }

    override fun markActivityAttached() {
        hasHostActivity = true
    }

    private fun openSearch() {
        if (!isNavigationEnabled())
            return

        if (hasHostActivity)
            showSearchScreen(requireActivity())
        else findNavController().navigate(R.id.search_nav)
    }

    override fun onPublicationGroupSelected(slug: String, groupLightCoverId: String?) {
        openContent(slug, PublicationType.PUBLICATION_GROUPS, groupLightCoverId)
    }

    override fun onTopicSelected(slug: String) {
        openContent(slug, PublicationType.TOPICS)
    }

    override fun onRubricSelected(slug: String) {
        openContent(slug, PublicationType.RUBRICS)
    }

    override fun onNewspaperSelected(slug: String) {
        openContent(slug, PublicationType.NEWSPAPERS)
    }

    private fun openContent(slug: String, type: PublicationType, lightCoverId: String? = null) {
        if (!isNavigationEnabled())
            return

        if(hasHostActivity) {
            showMagazineListActivity(requireActivity(), slug, type, lightCoverId)
        } else {
            findNavController().showMagazineListHome(slug, type, lightCoverId)
        }
    }

    override fun onContinue() {
        finishScreen()
    }

    override fun handleDeepLink(params: DeepLinkParams?) {
        if (!isNavigationEnabled())
            return

        // Profiles opens in SELECT mode and carries the deep link params, which may be null.
        findNavController().navigate(
            R.id.profiles_nav,
            ProfilesFragment.newArgs(ProfileSelectionPresenter.Config.Mode.SELECT, params)
        )
    }

    /**
     * Common exit from splash, also used by dialog cancel, onContinue and showLoading.
     */
    override fun finishScreen() {
        if (!isNavigationEnabled())
            return
        if (hasHostActivity)
            // With a host activity the app activity is restarted. Otherwise navigation moves to
            // search_full_nav inside the graph.
            restartAppActivity(requireActivity())
        else
            findNavController().navigate(R.id.search_full_nav)
    }

    // Navigation is only allowed while this screen is the current destination.
    override fun isNavigationEnabled() =
        findNavController().currentDestination?.id == R.id.splash_nav

    override fun showPrompt() {
        showErrorMessage(appNavigator.getString(TranslationNames.getTranslationName(StringKey.email_confirmed_message)))
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The presenter restarts whether the permission was granted or denied.
        if(requestCode == NOTIFICATION_PERMISSION_CODE) {
            presenter?.restart()
        }
    }

    override fun hideToolbar() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that nothing is
        // requested, so this code never reaches onRequestPermissionsResult and no restart follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                NOTIFICATION_PERMISSION_CODE
            )
        }
    }
}
