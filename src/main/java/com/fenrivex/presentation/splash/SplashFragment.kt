/*
 * Acts as the launch screen: shows a progress view while a LaunchPresenter, built with deep-link
 * parameters parsed from the activity intent, decides where to go, then routes to home, library,
 * magazine, search, profile or trial-expired screens. Each routing method first checks
 * isNavigationEnabled, so calls arriving after the nav controller has left splash_nav are dropped.
 * hasHostActivity picks between two routes: before onAccountLanguageUpdated it navigates inside
 * the current nav graph, afterwards it starts activity-level screens through requireActivity. It
 * also shows a non-cancelable language-change dialog and, on newer Android versions, asks for
 * notification permission and restarts the presenter once answered.
 */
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
import app.core.showSearchFiltersHome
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
import app.dto.Section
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

class SplashFragment : BaseAppBarFragment<ReaderView, LaunchPresenter>(), ReaderView {

    companion object {
        /**
         * Request code matched in onRequestPermissionsResult to recognise the answer to the
         * request made in hideToolbar.
         */
        private const val NOTIFICATION_PERMISSION_CODE = 3232
    }

    /**
     * False until the presenter calls onAccountLanguageUpdated, and never reset afterwards.
     */
    private var hasHostActivity: Boolean = false

    /**
     * Computed once, on first access from createPresenter, and null when no deep link could be
     * read.
     */
    private val deepLinkValue by lazy {
        parseDeepLink()
    }

    private var changeContentDialog: AlertDialogFragment? = null

    private var binding: ProgressMessageBinding? = null

    private val requiredBinding: ProgressMessageBinding get() = binding!!

    /**
     * Null when the fragment is detached, the activity has no intent or the intent has no data;
     * otherwise DeepLinkParams.parse gets the full URI string.
     */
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

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        appBar.detachFromNavHost()
    }

    override fun resetView() {
        if (!isNavigationEnabled())
            return

        findNavController().showTrialExpired(true, false)
    }

    override fun setProgressVisible(isVisible: Boolean) {
        requiredBinding.progressView.isVisible = isVisible
    }

    override fun showMessage(message: String) {
        // requireActivity throws if the fragment is no longer attached when the presenter calls
        // this.
        Toast.makeText(requireActivity().applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    override fun showNavigation() {
        if (!isNavigationEnabled())
            return

        findNavController().navigate(R.id.get_started_nav)
    }

    override fun openOnboarding() {
        if (!isNavigationEnabled())
            return

        // Example: after onAccountLanguageUpdated has run this starts the tab-1 home activity;
        // before that it navigates to the feed inside the current graph.
        if (hasHostActivity)
            requireActivity().showHomeTab1Activity()
        else
            findNavController().showHomeFeed()
    }

    override fun openLibrary() {
        if (!isNavigationEnabled())
            return

        if (hasHostActivity)
            requireActivity().showHomeTab2Activity()
        else
            findNavController().showHomeExplore()
    }

    override fun setPageNumber(page: Int) {
        // Switches the progress view to determinate mode; page is written straight into progress,
        // so it is measured against the view's maximum.
        requiredBinding.progressView.isIndeterminate = false
        requiredBinding.progressView.progress = page
    }

    override fun setLanguage(accountLanguage: Language2) {
        // Continue forwards the account language to the presenter, while cancel leaves the splash
        // through finishScreen.
        changeContentDialog = AlertDialogFragment.newInstance(
            messageResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.change_content_portal_dialog_message)),
            positiveResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.change_content_portal_dialog_continue)),
            negativeResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.change_content_portal_dialog_cancel)),
            positiveAction = {
                presenter.onAccountLanguageChanged(accountLanguage)
            },
            negativeAction = { finishScreen() }
        )
        // With cancel disabled, back presses and outside taps cannot dismiss the dialog, so one of
        // its two actions must be chosen.
        changeContentDialog?.isCancelable = false
        // Shown through the child fragment manager, so the dialog belongs to this fragment rather
        // than to the activity.
        changeContentDialog?.show(childFragmentManager, "CHANGE_CONTENT_PORTAL_DIALOG_TAG")
    }

    override fun openLoginWithToken(token: String?) {
        // Like the two methods below, this does no navigation and only hands the value back to the
        // presenter.
        presenter.onEmailVerificationToken(token)
    }

    override fun showEmailVerification(emailResult: EmailVerificationInfo?) {
        presenter.onEmailVerificationInfo(emailResult)
    }

    override fun openResetPasswordWithToken(token: String?) {
        presenter.onEmailUpdateToken(token)
    }

    override fun openMagazineWithExternalParams(slug: String, uuids: ArrayList<String>?) {
        if (!isNavigationEnabled())
            return

        if (hasHostActivity)
            requireActivity().showMagazineBySlug(slug, uuids)
        else findNavController().showMagazineSlugHome(slug, uuids)
    }

    override fun openReadMagazine(readMagazineInfo: ReadMagazineInfo, uuids: ArrayList<String>?) {
        if (!isNavigationEnabled())
            return

        if (hasHostActivity)
            requireActivity().showMagazineActivity(readMagazineInfo, uuids)
        else
            findNavController().showMagazineHome(readMagazineInfo, uuids)
    }

    override fun openSearchResults() {
        if (!isNavigationEnabled())
            return

        if (hasHostActivity)
            requireActivity().showSearchActivity()
        else
            findNavController().showSearchResults()
    }

    override fun showErrorMessage(message: String) {
        Toast.makeText(requireActivity().applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    override fun openSearchFilters() {
        if (!isNavigationEnabled())
            return
        if (hasHostActivity)
            requireActivity().showSearchWithFiltersActivity()
        else findNavController().showSearchFiltersHome()
    }

    override fun showLoading() {
        // A launch from the search shortcut action goes to search; every other case leaves through
        // finishScreen.
        val isSearch =
            activity?.intent.consumeAction("com.fenrivex.news.NAVIGATE_TO_SEARCH_FROM_SHORTCUT_ACTION")
        if (isSearch) {
            openSearch()
        } else {
            finishScreen()
        }
    }

    override fun openHome() {
        if (!isNavigationEnabled())
            return
        if (hasHostActivity)
            requireActivity().showHomeWithDownloads()
        else findNavController().showDownloadsHome()
    }

    override fun onAccountLanguageUpdated() {
        // One-way switch: from here on every routing method takes its activity branch.
        hasHostActivity = true
    }

    override fun openSearch() {
        if (!isNavigationEnabled())
            return

        if (hasHostActivity)
            requireActivity().showSearchScreen()
        else findNavController().navigate(R.id.search_nav)
    }

    override fun openMagazineWithParams(slug: String, groupLightCoverId: String?) {
        openContent(slug, Section.PUBLICATION_GROUPS, groupLightCoverId)
    }

    override fun openMagazineDetails(slug: String) {
        openContent(slug, Section.TOPICS)
    }

    override fun openMagazineStore(slug: String) {
        openContent(slug, Section.RUBRICS)
    }

    override fun openMagazineReader(slug: String) {
        openContent(slug, Section.NEWSPAPERS)
    }

    /**
     * Shared by the four open methods above, each mapping to one Section; only
     * openMagazineWithParams passes a cover id, the rest use the null default.
     */
    private fun openContent(slug: String, type: Section, lightCoverId: String? = null) {
        if (!isNavigationEnabled())
            return

        if(hasHostActivity) {
            requireActivity().showMagazineListActivity(slug, type, lightCoverId)
        } else {
            findNavController().showMagazineListHome(slug, type, lightCoverId)
        }
    }

    fun onContinue() {
        finishScreen()
    }

    override fun handleDeepLink(params: DeepLinkParams?) {
        if (!isNavigationEnabled())
            return

        // ProfilesFragment receives SELECT mode together with the deep-link params, which may be
        // null.
        findNavController().navigate(
            R.id.profiles_nav,
            ProfilesFragment.newArgs(ProfileSelectionPresenter.ProfileModes.ProfileMode.SELECT, params)
        )
    }

    override fun finishScreen() {
        if (!isNavigationEnabled())
            return
        if (hasHostActivity)
            // Without a host activity the fallback is the search_full_nav destination, not a
            // restart.
            requireActivity().restartAppActivity()
        else
            findNavController().navigate(R.id.search_full_nav)
    }

    // Navigation is only allowed while this screen is the current destination.
    override fun isNavigationEnabled() =
        findNavController().currentDestination?.id == R.id.splash_nav

    override fun showPrompt() {
        // Goes through showErrorMessage, so the confirmation appears as the same short toast.
        showErrorMessage(appNavigator.getString(TranslationNames.getTranslationName(StringKey.email_confirmed_message)))
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Any answer to this request, granted or denied, restarts the presenter; grantResults is
        // not read.
        if(requestCode == NOTIFICATION_PERMISSION_CODE) {
            presenter?.restart()
        }
    }

    override fun hideToolbar() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); on older
        // versions nothing is requested and no permission result follows from this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                NOTIFICATION_PERMISSION_CODE
            )
        }
    }
}
