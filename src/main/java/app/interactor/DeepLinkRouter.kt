/*
 * Turns a parsed deep link into one navigation call on the given ReaderNavigator, chosen by link
 * type. routeDeepLink reads the type and pulls out the slug, token, fragment or extra parameters
 * the target screen needs. The private helpers open that screen when the value is present or the
 * condition holds, and otherwise fall back to openSearch. The access-mode interactor and the
 * language provider feed the kiosk and newspaper checks. The search view model receives the search
 * text before the filter screen opens.
 */
package app.interactor

import app.deeplink.DeepLinkParams
import app.deeplink.LinkType
import app.deeplink.getBlankParam
import app.deeplink.getSlug
import app.deeplink.getSlugAndAdditional
import app.deeplink.getToken
import app.profile2.CurrentLanguageProvider
import app.search.viewmodel.SearchViewModel
import com.fenrivex.model.common.data.ReadMagazineInfo
import com.fenrivex.model.common.data.UserFeatures
import com.fenrivex.model.common.data.toEmailVerificationInfoOrNull
import com.fenrivex.model.common.data.toReadMagazineInfoOrNull
import settings.AccessLevel
import settings.Language2

class DeepLinkRouter(
    private val viewDataRepository: SearchViewModel,
    private val getAccessModeInteractor: AccessModeInteractor,
    private val getAccountLanguageInteractor: CurrentLanguageProvider,
) {
    /**
     * Any link type not listed in the when goes to the plain search screen through the else
     * branch.
     */
    fun routeDeepLink(
        deepLinkParams: DeepLinkParams,
        navigationDelegate: ReaderNavigator,
        userFeatures: UserFeatures
    ) {
        when (deepLinkParams.type) {
            LinkType.USER_EMAIL_VERIFICATION ->
                navigationDelegate.showEmailVerification(deepLinkParams.toEmailVerificationInfoOrNull())

            LinkType.PROFILE_EMAIL_VERIFICATION ->
                navigationDelegate.openLoginWithToken(token = deepLinkParams.getToken())

            LinkType.CHANGE_EMAIL ->
                navigationDelegate.openResetPasswordWithToken(deepLinkParams.getToken())

            // Both read types share one path. If the link cannot be converted to ReadMagazineInfo,
            // the helper shows search instead of the reader.
            LinkType.READ_LATEST, LinkType.READ -> openMagazine(
                navigationDelegate,
                deepLinkParams.toReadMagazineInfoOrNull(),
                deepLinkParams.getSlugAndAdditional()
            )

            // The slug and any additional segments are passed on. A null slug sends the user to
            // search.
            LinkType.VIEW_LATEST, LinkType.SINGLE_ISSUE -> openSingleIssue(
                navigationDelegate,
                deepLinkParams.getSlug(),
                deepLinkParams.getSlugAndAdditional()
            )

            // Unlike the issue links, this branch forwards the URI fragment as the extra parameter
            // instead of the additional segment list.
            LinkType.PUBLICATION_GROUP -> openPublicationGroup(
                navigationDelegate,
                deepLinkParams.getSlug(),
                deepLinkParams.uriFragment
            )

            LinkType.SEARCH -> openSearch(navigationDelegate, deepLinkParams)

            // userFeatures is only consulted in this branch.
            LinkType.MY_KIOSK -> openMyKiosk(navigationDelegate, userFeatures)

            LinkType.NEWSPAPERS -> openNewspapers(navigationDelegate, deepLinkParams)

            LinkType.MAGAZINES -> navigationDelegate.openOnboarding()

            LinkType.MAGAZINE_RUBRIC -> openMagazineRubric(
                navigationDelegate,
                deepLinkParams.getSlug()
            )

            LinkType.MAGAZINE_TOPIC -> openMagazineTopic(
                navigationDelegate,
                deepLinkParams.getSlug()
            )

            LinkType.NEWSPAPER_CATEGORY -> openNewspaperCategory(
                navigationDelegate,
                deepLinkParams.getSlug()
            )

            else -> navigationDelegate.openSearch()
        }
    }

    private fun openMagazine(
        navigationDelegate: ReaderNavigator,
        readMagazineInfo: ReadMagazineInfo?,
        externalParams: ArrayList<String>
    ) {
        if (readMagazineInfo != null) {
            navigationDelegate.openReadMagazine(readMagazineInfo, externalParams)
        } else {
            navigationDelegate.openSearch()
        }
    }

    private fun openSingleIssue(
        navigationDelegate: ReaderNavigator,
        slug: String?,
        params: ArrayList<String>
    ) =
        if (slug != null) navigationDelegate.openMagazineWithExternalParams(slug, params) else navigationDelegate.openSearch()

    private fun openMagazineRubric(navigationDelegate: ReaderNavigator, slug: String?) =
        if (slug != null) navigationDelegate.openMagazineStore(slug) else navigationDelegate.openSearch()

    private fun openMagazineTopic(navigationDelegate: ReaderNavigator, slug: String?) =
        if (slug != null) navigationDelegate.openMagazineDetails(slug) else navigationDelegate.openSearch()

    private fun openMyKiosk(navigationDelegate: ReaderNavigator, userFeatures: UserFeatures) {
        // Both conditions must hold. A trial user or an empty token gets search even when myKiosk
        // is enabled, and so does a full-access user whose features lack myKiosk.
        if (getAccessModeInteractor.getAccessMode() == AccessLevel.FULL_ACCESS && userFeatures.commonFeatures.myKiosk) {
            navigationDelegate.openHome()
        } else {
            navigationDelegate.openSearch()
        }
    }

    private fun openNewspaperCategory(navigationDelegate: ReaderNavigator, slug: String?) =
        if (slug != null) navigationDelegate.openMagazineReader(slug) else navigationDelegate.openSearch()

    private fun openNewspapers(navigationDelegate: ReaderNavigator, deepLinkParams: DeepLinkParams) {
        val currentLanguage = getAccountLanguageInteractor.getPreferredLanguage()
        // The library opens only when both the link's language and the preferred account language
        // are English. A match on any other language still lands on search.
        if (deepLinkParams.accountLanguage == Language2.ENGLISH && currentLanguage == Language2.ENGLISH) {
            navigationDelegate.openLibrary()
        } else {
            navigationDelegate.openSearch()
        }
    }

    private fun openPublicationGroup(
        navigationDelegate: ReaderNavigator,
        slug: String?,
        externalParams: String?
    ) {
        if (slug != null) {
            navigationDelegate.openMagazineWithParams(slug, externalParams)
        } else {
            navigationDelegate.openSearch()
        }
    }

    private fun openSearch(navigationDelegate: ReaderNavigator, deepLinkParams: DeepLinkParams) {
        val param = deepLinkParams.getBlankParam()
        // When a blank-param value exists, it is stored in the search view model before the filter
        // screen opens. Without one, the results screen opens and the view model is not touched.
        if (param != null) {
            viewDataRepository.setSearchText(param)
            navigationDelegate.openSearchFilters()
        } else {
            navigationDelegate.openSearchResults()
        }
    }
}
