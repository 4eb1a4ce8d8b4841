/*
 * Builds navigation requests as synthetic stacks: an ordered list of destination ids, each with an
 * optional argument bundle, which withSyntheticStack writes into two parallel Intent extras.
 * Activity extensions attach that stack to an Intent for AppActivity, then finish the current
 * screen, set an animation pair and start the new activity. NavController extensions create a
 * throwaway Intent only to fill its extras, then pass that bundle to navigate with a graph or
 * activity id. A few pass the result of HomeFragment.newInstance instead. clearSyntheticStack
 * removes the same two keys, so the key strings must stay identical in both places.
 */
package app.core

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.navigation.NavController
import app.dto.Section
import app.magazine.repository.ContentLink
import app.profile.UserProfile
import app.util.ErrorMode
import com.fenrivex.AppActivity
import com.fenrivex.R
import com.fenrivex.model.common.data.ReadMagazineInfo
import com.fenrivex.presentation.documentList.MagazineListFragment
import com.fenrivex.presentation.downloads.DownloadsFragment
import com.fenrivex.presentation.home.HomeFragment
import com.fenrivex.presentation.login.LoginFragment
import com.fenrivex.presentation.magazine.MagazineFragment
import com.fenrivex.presentation.profile.ProfileFragment
import com.fenrivex.presentation.profiles.ProfileSelectionPresenter
import com.fenrivex.presentation.profiles.ProfilesFragment
import com.fenrivex.presentation.search.SearchFragment
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment

/**
 * Passes the home fragment built for tab position 1 straight to navigate, not a synthetic-stack bundle.
 * showHomeExplore differs only in using position 2.
 */
fun NavController.showHomeFeed() {
    navigate(
        R.id.navigation_graph,
        HomeFragment.newInstance(initialTabPosition = 1),
    )
}

fun NavController.showHomeExplore() {
    navigate(
        R.id.navigation_graph,
        HomeFragment.newInstance(initialTabPosition = 2),
    )
}

/**
 * A throwaway Intent only carries the stack. Its extras bundle is what navigate receives, holding one
 * destination id with its arguments at index 0.
 */
fun NavController.showSearchResults() {
    // Every call to SearchFragment.createArguments in this file passes false, so all search entry
    // points start with the same search arguments.
    navigate(
        R.id.navigation_graph,
        Intent().withSyntheticStack(
            SyntheticDestination(R.id.searchFragment, SearchFragment.createArguments(false))
        ).extras,
    )
}

/**
 * This gives two entries in list order: searchActivity with search arguments, then
 * filterSelectFragment. The filter entry gets whatever args value SyntheticDestination uses when
 * none is given.
 */
fun NavController.showSearchFiltersHome() {
    navigate(
        R.id.navigation_graph,
        Intent().withSyntheticStack(
            SyntheticDestination(R.id.searchActivity, SearchFragment.createArguments(false)),
            SyntheticDestination(R.id.filterSelectFragment),
        ).extras,
    )
}

fun Activity.finishToAppActivity() {
    // AppActivity is started with navigation_graph and then downloadsGraph. showHomeWithDownloads
    // differs by using downloadsTab as the second entry.
    val intent = Intent(this, AppActivity::class.java).withSyntheticStack(
        SyntheticDestination(R.id.navigation_graph),
        SyntheticDestination(R.id.downloadsGraph))
    // The intent is fully built before finish. The animation pair is set right after finish, so it
    // applies to this screen's exit. Every Activity helper in this file uses this same order of
    // finish, transition, then start.
    finish()
    overridePendingTransition(R.anim.translate_fade_in, R.anim.translate_fade_out)
    startActivity(intent)
}

fun Activity.showProfile(profile: UserProfile, showBottomBar: Boolean) {
    // profile and showBottomBar go only into the profileFragment entry. The profilesActivity entry
    // before it carries no arguments.
    val intent = Intent(this, AppActivity::class.java).withSyntheticStack(
        SyntheticDestination(R.id.profilesActivity),
        SyntheticDestination(R.id.profileFragment, ProfileFragment.createEditBundle(profile, showBottomBar))
    )
    finish()
    overridePendingTransition(R.anim.translate_fade_in, R.anim.translate_fade_out)
    startActivity(intent)
}

fun Activity.restartAppActivity() {
    // This is a one-entry stack with only navigation_graph. It matches showHomeActivity except for
    // the animation pair.
    val intent = Intent(this, AppActivity::class.java).withSyntheticStack(
        SyntheticDestination(R.id.navigation_graph),
    )
    finish()
    overridePendingTransition(R.anim.translate_fade_in, R.anim.translate_fade_out)
    startActivity(intent)
}

fun Activity.showLogin(reAuthentication: Boolean = false) {
    // reAuthentication defaults to false and is forwarded to LoginFragment.createArguments. This
    // helper and showProfilesSelect are the only helpers that pair a zoom transition with
    // loginActivity or splashActivity.
    val intent = Intent(this, AppActivity::class.java).withSyntheticStack(
        SyntheticDestination(R.id.loginActivity),
        SyntheticDestination(R.id.loginFragment, LoginFragment.createArguments(reAuthentication = reAuthentication))
    )
    finish()
    overridePendingTransition(R.anim.zoom_in_appear, R.anim.zoom_out_appear)
    startActivity(intent)
}

fun Activity.showDownloads(publicationGroupName: String,
                           profileId: Long,
                           publicationGroupId: Long) {
    // The stack has three entries, and only the last one, downloadsFragment, carries arguments.
    // For example, the three values end up in one bundle at index 2 of the argument list, and
    // indexes 0 and 1 keep their defaults.
    val intent = Intent(this, AppActivity::class.java).withSyntheticStack(
        SyntheticDestination(R.id.navigation_graph),
        SyntheticDestination(R.id.downloadsGraph),
        SyntheticDestination(
            R.id.downloadsFragment,
            DownloadsFragment.newArguments(
                publicationGroupName = publicationGroupName,
                profileId = profileId,
                publicationGroupId = publicationGroupId,
            )
        )
    )
    finish()
    overridePendingTransition(R.anim.translate_fade_in, R.anim.translate_fade_out)
    startActivity(intent)
}

/**
 * The stack bundle goes to navigate with R.id.settingActivity rather than a navigation graph id.
 */
fun NavController.showSettingsPage() {
    // The entry list holds just settings. navigate receives the bundle with both synthetic keys.
    navigate(
        R.id.settingActivity,
        Intent().withSyntheticStack(SyntheticDestination(R.id.settings)).extras,
    )
}

fun Activity.showSearchScreen() {
    // searchGraph is the only entry here and it carries the search arguments. Nothing is placed
    // below it, unlike showSearchActivity, which puts navigation_graph first.
    val intent = Intent(this, AppActivity::class.java).withSyntheticStack(
        SyntheticDestination(R.id.searchGraph, SearchFragment.createArguments(false)),
    )
    finish()
    overridePendingTransition(R.anim.translate_fade_in, R.anim.translate_fade_out)
    startActivity(intent)
}

fun NavController.showSearchWithFilters() {
    // searchGraph is both the navigate target and the first stack entry. filterSelectFragment
    // follows it at index 1.
    navigate(
        R.id.searchGraph,
        Intent().withSyntheticStack(
            SyntheticDestination(R.id.searchGraph, SearchFragment.createArguments(false)),
            SyntheticDestination(R.id.filterSelectFragment),
        ).extras,
    )
}

/**
 * Opens profile selection in SELECT mode, stacked above
 * splashActivity.
 */
fun Activity.showProfilesSelect() {
    val intent = Intent(this, AppActivity::class.java).withSyntheticStack(
        SyntheticDestination(R.id.splashActivity),
        SyntheticDestination(
            R.id.profilesFragment, ProfilesFragment.newArgs(
                initMode = ProfileSelectionPresenter.ProfileModes.ProfileMode.SELECT,
            )
        )
    )
    finish()
    overridePendingTransition(R.anim.zoom_in_appear, R.anim.zoom_out_appear)
    startActivity(intent)
}

/**
 * Both flags are forwarded into the trial-expired fragment's arguments together with
 * ErrorMode. magazineActivity is the entry below it.
 */
fun NavController.showTrialExpired(navigatedFromSplash: Boolean,
                         shouldNavigateToHome: Boolean) {
    // navigate targets splashActivity, even though the stack passed along begins at
    // magazineActivity.
    navigate(
        R.id.splashActivity,
        Intent().withSyntheticStack(
            SyntheticDestination(R.id.magazineActivity),
            SyntheticDestination(
                R.id.trialExpiredFragment, TrialExpiredFragment.newArgs(
                    ErrorMode,
                    navigatedFromSplash = navigatedFromSplash,
                    shouldNavigateToHome = shouldNavigateToHome,
                )
            ),
        ).extras,
    )
}

/**
 * Stores the destination ids and their arguments as two parallel lists in the intent extras.
 */
fun Intent.withSyntheticStack(vararg syntheticStack: SyntheticDestination): Intent =
    apply {
        // Both lists are mapped from the same vararg array in the same order, so index i of each
        // always refers to destination i. An empty call writes two empty lists. The map results
        // are copied into ArrayList because the Intent extra methods take ArrayList rather than
        // List.
        val idList = syntheticStack.map(SyntheticDestination::id).let(::ArrayList)
        val argList = syntheticStack.map(SyntheticDestination::args).let(::ArrayList)

        // Putting extras under the same keys replaces any earlier values, so a second call on one
        // Intent keeps only the last stack.
        putIntegerArrayListExtra("syntheticDestinations", idList)
        putParcelableArrayListExtra(
            "syntheticDestinationsArgs",
            argList,
        )
    }

/**
 * Bundle.remove ignores missing keys, so this is harmless on a bundle without a stack.
 * destinationPosition is never written in this file.
 */
fun Bundle.clearSyntheticStack() {
    remove("syntheticDestinations")
    remove("syntheticDestinationsArgs")
    remove("destinationPosition")
}

fun Activity.showHomeActivity() {
    // This is the only helper that uses the zoom_in_disappear and zoom_out_disappear pair.
    val intent = Intent(this, AppActivity::class.java).withSyntheticStack(SyntheticDestination(R.id.navigation_graph))
    finish()
    overridePendingTransition(R.anim.zoom_in_disappear, R.anim.zoom_out_disappear)
    startActivity(intent)
}

fun NavController.showLoginFragment(reAuthentication: Boolean = false) {
    // navigate targets authActivity with a single authLoginFragment entry. The Activity version,
    // showLogin, instead stacks loginActivity and loginFragment and finishes the current screen.
    navigate(
        R.id.authActivity,
        Intent().withSyntheticStack(
            SyntheticDestination(
                R.id.authLoginFragment,
                LoginFragment.createArguments(reAuthentication)
            )
        ).extras,
    )
}

/**
 * Three-level stack: navigation graph, account, then profile management in MANAGE mode.
 */
fun Activity.showProfilesManageActivity() {
    val intent = Intent(this, AppActivity::class.java).withSyntheticStack(
        SyntheticDestination(R.id.navigation_graph),
        SyntheticDestination(R.id.accountFragment),
        SyntheticDestination(
            R.id.manageProfilesFragment, ProfilesFragment.newArgs(
                initMode = ProfileSelectionPresenter.ProfileModes.ProfileMode.MANAGE,
            )
        )
    )
    finish()
    overridePendingTransition(R.anim.zoom_in_appear, R.anim.zoom_out_appear)
    startActivity(intent)
}

fun NavController.showDownloadsFragment(publicationGroupName: String,
                              profileId: Long,
                              publicationGroupId: Long) {
    // This uses the same downloads arguments as showDownloads, but only the fragment entry goes
    // into the stack. navigate receives downloadsGraph as its target, and the current activity
    // stays open.
    navigate(
        R.id.downloadsGraph,
        Intent().withSyntheticStack(
            SyntheticDestination(
                R.id.downloadsFragment,
                DownloadsFragment.newArguments(
                    publicationGroupName = publicationGroupName,
                    profileId = profileId,
                    publicationGroupId = publicationGroupId,
                )
            )
        ).extras,
    )
}

fun Activity.showHomeWithDownloads() {
    // The stack matches finishToAppActivity except for downloadsTab in place of downloadsGraph. It
    // also uses zoom transitions instead of translate ones.
    val intent = Intent(this, AppActivity::class.java).withSyntheticStack(
        SyntheticDestination(R.id.navigation_graph),
        SyntheticDestination(R.id.downloadsTab))
    finish()
    overridePendingTransition(R.anim.zoom_in_appear, R.anim.zoom_out_appear)
    startActivity(intent)
}

fun Activity.showMagazineActivity(readMagazineInfo: ReadMagazineInfo,
                                  externalParams: ArrayList<String>?) {
    // externalParams is nullable and is passed through unchanged to
    // MagazineFragment.newReadArguments.
    val intent = Intent(this, AppActivity::class.java).withSyntheticStack(
        SyntheticDestination(R.id.navigation_graph),
        SyntheticDestination(
            R.id.magazineFragment,
            MagazineFragment.newReadArguments(readMagazineInfo, externalParams = externalParams)
        )
    )
    finish()
    overridePendingTransition(R.anim.zoom_in_appear, R.anim.zoom_out_appear)
    startActivity(intent)
}

/**
 * externalParams may be null and is passed through unchanged.
 */
fun Activity.showMagazineBySlug(magazineSlug: String,
                                externalParams: ArrayList<String>?) {
    val intent = Intent(this, AppActivity::class.java).withSyntheticStack(
        SyntheticDestination(R.id.navigation_graph),
        SyntheticDestination(
            R.id.magazineFragment,
            MagazineFragment.newArguments(
                idOrSlug = magazineSlug,
                externalParams = externalParams
            )
        )
    )
    finish()
    overridePendingTransition(R.anim.zoom_in_appear, R.anim.zoom_out_appear)
    startActivity(intent)
}

fun Activity.showMagazineListActivity(slug: String,
                                      type: Section,
                                      externalParams: String?) {
    // ContentLink.create takes the type first and the slug second, which is the reverse of this
    // function's parameter order. Here externalParams is a single nullable String, not a list.
    val link = ContentLink.create(type, slug)
    val intent = Intent(this, AppActivity::class.java).withSyntheticStack(
        SyntheticDestination(R.id.navigation_graph),
        SyntheticDestination(
            R.id.magazineListFragment,
            MagazineListFragment.newArguments(link, externalParams = externalParams)
        )
    )
    finish()
    overridePendingTransition(R.anim.zoom_in_appear, R.anim.zoom_out_appear)
    startActivity(intent)
}

fun Activity.showHomeTab1Activity() {
    // The tab position rides on the navigation_graph entry itself, so this is a one-entry stack.
    // showHomeTab2Activity is identical apart from position 2.
    val intent = Intent(this, AppActivity::class.java).withSyntheticStack(
        SyntheticDestination(R.id.navigation_graph, HomeFragment.newInstance(1)),
    )
    finish()
    overridePendingTransition(R.anim.zoom_in_appear, R.anim.zoom_out_appear)
    startActivity(intent)
}

fun Activity.showHomeTab2Activity() {
    val intent = Intent(this, AppActivity::class.java).withSyntheticStack(
        SyntheticDestination(R.id.navigation_graph, HomeFragment.newInstance(2)),
    )
    finish()
    overridePendingTransition(R.anim.zoom_in_appear, R.anim.zoom_out_appear)
    startActivity(intent)
}

fun Activity.showSearchActivity() {
    // navigation_graph sits below searchActivity. showSearchWithFiltersActivity adds
    // filterSelectFragment as a third entry.
    val intent = Intent(this, AppActivity::class.java).withSyntheticStack(
        SyntheticDestination(R.id.navigation_graph),
        SyntheticDestination(R.id.searchActivity, SearchFragment.createArguments(false)),
    )
    finish()
    overridePendingTransition(R.anim.translate_fade_in, R.anim.translate_fade_out)
    startActivity(intent)
}

fun Activity.showSearchWithFiltersActivity() {
    val intent = Intent(this, AppActivity::class.java).withSyntheticStack(
        SyntheticDestination(R.id.navigation_graph),
        SyntheticDestination(R.id.searchActivity, SearchFragment.createArguments(false)),
        SyntheticDestination(R.id.filterSelectFragment),
    )
    finish()
    overridePendingTransition(R.anim.translate_fade_in, R.anim.translate_fade_out)
    startActivity(intent)
}

fun Activity.showMagazineGroup(magazineId: String, groupName: String) {
    // Unlike showMagazineBySlug, the arguments go in by position, with magazineId, then groupName,
    // then a fixed true.
    val intent = Intent(this, AppActivity::class.java).withSyntheticStack(
        SyntheticDestination(R.id.navigation_graph),
        SyntheticDestination(
            R.id.magazineFragment,
            MagazineFragment.newArguments(
                magazineId,
                groupName,
                true,
            )
        )
    )
    finish()
    overridePendingTransition(R.anim.zoom_in_appear, R.anim.zoom_out_appear)
    startActivity(intent)
}

/**
 * The contentActivity helpers below hand a bundle to navigate and never finish the current activity. Only
 * their destination entries differ from the Activity versions.
 */
fun NavController.showDownloadsPage() {
    navigate(
        R.id.contentActivity,
        Intent().withSyntheticStack(
            SyntheticDestination(R.id.downloadsActivity),
        ).extras,
    )
}

fun NavController.showMagazineFragment(readMagazineInfo: ReadMagazineInfo,
                             externalParams: ArrayList<String>?) {
    // The stack has one entry, so the magazine arguments sit at index 0. navigate receives
    // contentActivity as its target.
    navigate(
        R.id.contentActivity,
        Intent().withSyntheticStack(
            SyntheticDestination(
                R.id.magazineFragment,
                MagazineFragment.newReadArguments(readMagazineInfo, externalParams = externalParams)
            )
        ).extras,
    )
}

fun NavController.showMagazineSlugFragment(magazineSlug: String,
                                 externalParams: ArrayList<String>?) {
    navigate(
        R.id.contentActivity,
        Intent().withSyntheticStack(
            SyntheticDestination(
                R.id.magazineFragment,
                MagazineFragment.newArguments(
                    idOrSlug = magazineSlug,
                    externalParams = externalParams
                )
            )
        ).extras,
    )
}

fun NavController.showMagazineListFragment(slug: String,
                                 type: Section,
                                 externalParams: String?) {
    // The link is built before navigate, with type and slug swapped relative to the parameters,
    // just as in showMagazineListActivity.
    val link = ContentLink.create(type, slug)
    navigate(
        R.id.contentActivity,
        Intent().withSyntheticStack(
            SyntheticDestination(
                R.id.magazineListFragment,
                MagazineListFragment.newArguments(link, externalParams = externalParams)
            )
        ).extras,
    )
}

fun NavController.showHomeTab1Page() {
    // No synthetic stack is built here. The HomeFragment.newInstance result is passed to navigate
    // directly, as in showHomeFeed, and only the target id differs.
    navigate(
        R.id.contentActivity,
        HomeFragment.newInstance(initialTabPosition = 1),
    )
}

fun NavController.showHomeTab2Page() {
    navigate(
        R.id.contentActivity,
        HomeFragment.newInstance(initialTabPosition = 2),
    )
}

fun NavController.showSearchPage() {
    // This is the same single searchFragment entry as showSearchResults, but it is sent to
    // contentActivity.
    navigate(
        R.id.contentActivity,
        Intent().withSyntheticStack(
            SyntheticDestination(R.id.searchFragment, SearchFragment.createArguments(false)),
        ).extras,
    )
}

fun NavController.showSearchFiltersPage() {
    // The two entries keep the same order as in showSearchFiltersHome, with searchActivity first
    // and filterSelectFragment second.
    navigate(
        R.id.contentActivity,
        Intent().withSyntheticStack(
            SyntheticDestination(R.id.searchActivity, SearchFragment.createArguments(false)),
            SyntheticDestination(R.id.filterSelectFragment),
        ).extras,
    )
}

/**
 * The Home variants below repeat the contentActivity ones with R.id.navigation_graph as the first
 * argument to navigate.
 */
fun NavController.showDownloadsHome() {
    // The stack has a single downloadsActivity entry with no arguments, so both lists have length
    // one.
    navigate(
        R.id.navigation_graph,
        Intent().withSyntheticStack(
            SyntheticDestination(R.id.downloadsActivity),
        ).extras,
    )
}

fun NavController.showMagazineHome(readMagazineInfo: ReadMagazineInfo,
                         externalParams: ArrayList<String>?) {
    // The stack is identical to the one in showMagazineFragment. The only change is the
    // navigation_graph target.
    navigate(
        R.id.navigation_graph,
        Intent().withSyntheticStack(
            SyntheticDestination(
                R.id.magazineFragment,
                MagazineFragment.newReadArguments(readMagazineInfo, externalParams = externalParams)
            )
        ).extras,
    )
}

fun NavController.showMagazineSlugHome(magazineSlug: String,
                             externalParams: ArrayList<String>?) {
    // The slug goes in as idOrSlug. externalParams may be null and is forwarded unchanged.
    navigate(
        R.id.navigation_graph,
        Intent().withSyntheticStack(
            SyntheticDestination(
                R.id.magazineFragment,
                MagazineFragment.newArguments(
                    idOrSlug = magazineSlug,
                    externalParams = externalParams
                )
            )
        ).extras,
    )
}

fun NavController.showMagazineListHome(slug: String,
                             type: Section,
                             externalParams: String?) {
    // This is the last Home variant: it builds the same ContentLink and list arguments as
    // showMagazineListFragment, and only the navigate target differs.
    val link = ContentLink.create(type, slug)
    navigate(
        R.id.navigation_graph,
        Intent().withSyntheticStack(
            SyntheticDestination(
                R.id.magazineListFragment,
                MagazineListFragment.newArguments(link, externalParams = externalParams)
            )
        ).extras,
    )
}
