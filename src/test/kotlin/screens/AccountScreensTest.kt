/*
 * Exercises the account screens in two ways. Some tests launch the app, navigate its NavController
 * to a fragment and press buttons on the bound view, while others attach a presenter to a
 * RecordingView of its view interface and wait for the calls it records. Screens.runUntil does the
 * waiting: it runs until its condition holds or a time limit passes and returns whether the
 * condition held. Outcomes are checked both in the app's repositories from AppContainer.instance
 * and in the backend's store, which the tests change only inside synchronized(store). Each test
 * signs in its own address, and closeApp runs after each test.
 */
package screens

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.avatars.AvatarsPresenter
import app.avatars.AvatarsView
import app.databinding.CheckboxPairBinding
import app.databinding.OptionsBinding
import app.databinding.ReaderPageBinding
import app.documents.DownloadedDocumentViewData
import app.documents.DownloadsPresenter
import app.documents.DownloadsView
import app.documents.ProfileDownloadsPresenter
import app.documents.ProfileDownloadsView
import app.documents.ProfileDownloadsViewData
import app.email.EmailPresenter
import app.email.EmailView
import app.personaldetails.PersonalDetailsPresenter
import app.personaldetails.PersonalDetailsView
import app.profile.ProfileEditPresenter
import app.profile.ProfileView
import app.profile.presentation.ProfileSelectPresenter
import app.profile.presentation.ProfilesMainView
import com.fenrivex.AppContainer
import com.fenrivex.goOnline
import com.fenrivex.R
import com.fenrivex.closeApp
import com.fenrivex.launchApp
import com.fenrivex.model.common.data.Avatar
import com.fenrivex.model.common.data.MagazineDocument
import com.fenrivex.presentation.account.AccountFragment
import com.fenrivex.presentation.account.MyAccountFragment
import com.fenrivex.presentation.profiles.ProfileSelectionPresenter
import com.fenrivex.presentation.settings.SettingsFragment
import com.fenrivex.presentation.profiles.ProfileSelectionView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settings.Language2
import stubs.backend.Profile as ServerProfile
import testing.AppTestRunner

/** The account, my-account, profile avatar, personal details, e-mail and downloads screens, against the backend stand-in. */
@RunWith(AppTestRunner::class)
class AccountScreensTest {

    /**
     * Both are getters, so each use reads the current container and backend rather than ones
     * captured when the test object was built.
     */
    private val app get() = AppContainer.instance
    private val backend get() = AppTestRunner.backend

    @After
    fun close() = closeApp()

    private fun navController(activity: FragmentActivity) =
        Screens.host(activity).navController

    /** Opens the destination in the running app and waits until its fragment shows its view. */
    private inline fun <reified F : Fragment> open(activity: FragmentActivity, destination: Int): F {
        navController(activity).navigate(destination)
        val host = Screens.host(activity)
        // The as? cast yields null while another fragment is still primary, so the wait lasts
        // until the new destination's fragment has a view.
        assertTrue(Screens.runUntil { (host.childFragmentManager.primaryNavigationFragment as? F)?.view != null })
        // The condition never holds, so this just lets the fragment's pending work run for a
        // further second.
        Screens.runUntil(1_000) { false }
        // The wait above confirmed the type, so this cast succeeds.
        return host.childFragmentManager.primaryNavigationFragment as F
    }

    /** The URL of the next activity the app started, unwrapping a chooser. */
    private fun nextStartedUrl(): String? {
        // Robolectric removes each intent it hands back, so consecutive calls read consecutive
        // starts, and no start at all gives null.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
        // A chooser wraps the real intent in EXTRA_INTENT, and that intent's data string is the
        // URL.
        val target = if (intent.action == Intent.ACTION_CHOOSER) intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) else intent
        return target?.dataString
    }

    /** Presses the confirming button of the dialog shown under [tag]. */
    private fun confirmDialog(activity: FragmentActivity, tag: String) {
        // Waits until the dialog fragment under the tag is showing, so its AlertDialog and
        // positive button exist when clicked.
        assertTrue(Screens.runUntil { (activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.isShowing == true })
        val dialog = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Downloads an issue as the magazine screen does (see DownloadsTest) and waits until the server lists it for the profile. */
    private fun download(): MagazineDocument {
        val document = servedIssue()
        downloadIssue(document)
        // The server learns of the download asynchronously, so it is polled until the issue's id
        // appears.
        assertTrue(Screens.runUntil { serverDownloads().contains(document.id) })
        return document
    }

    /**
     * Server downloads are keyed by the device UUID and then by profile id. orEmpty gives an empty
     * list when the profile has none yet, so contains simply answers false.
     */
    private fun serverDownloads() = backend.downloads(app.uuidProvider.getUuid())[app.userRepository.currentProfile.id].orEmpty()

    @Test
    fun signOutEndsTheSessionAndOpensSignIn() {
        signIn("account-signout@example.com")
        // Taken before signing out, so the server can afterwards be asked whether this token still
        // maps to an account.
        val token = app.authRepository.getAccessToken()
        val activity = launchApp()
        val account = open<AccountFragment>(activity, R.id.accountFragment)
        ReaderPageBinding.bind(account.requireView()).secondaryButton.performClick() // "Abmelden", then its dialog's confirm
        confirmDialog(activity, "LOGOUT_DIALOG_TAG")
        // Signing out finishes this activity and starts the next one, whose intent is launched
        // below to see where it leads.
        assertTrue(Screens.runUntil { activity.isFinishing })
        assertFalse(app.authRepository.isLoggedIn())
        assertNull(backend.store.accountForAccessToken(token))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(R.id.loginFragment, Screens.destination(launchApp(next))?.id)
    }

    @Test
    fun signOutOfflineKeepsTheSession() {
        signIn("account-signout-offline@example.com")
        // Runs the profiles presenter without launching the app or calling goOnline. The settings
        // click and the language check must end with two dismissDialog calls, no finish or
        // restart, and a session still valid on both sides.
        val recorder = RecordingView(ProfilesMainView::class.java)
        val presenter = ProfileSelectPresenter()
        presenter.attachView(recorder.view)
        presenter.onSettingsClick()
        presenter.checkLanguageUpdate()
        Screens.runUntil(1_000) { false }
        assertEquals(2, recorder.args("dismissDialog").size)
        assertTrue(recorder.args("finishScreen").isEmpty())
        assertTrue(recorder.args("restartIfLanguageChanged").isEmpty())
        assertTrue(app.authRepository.isLoggedIn())
        assertNotNull(backend.store.accountForAccessToken(app.authRepository.getAccessToken()))
    }

    /**
     * The app's texts follow the language of the profile chosen on the account screen (its presenter, as the
     * profile list's tap calls it), in the translations the app fetched from the backend at start.
     */
    @Test
    fun choosingAProfileInAnotherLanguageSwitchesTheAppsTexts() {
        signIn("account-language@example.com")
        // Adds an English profile straight into the backend account under the store lock, before
        // launchApp, so the app loads it at start.
        val english = synchronized(backend.store) {
            ServerProfile(backend.store.newId(), isDefault = false).apply { name = "Reader EN"; language = "en" }
                .also { backend.store.account("account-language@example.com")!!.profiles += it }
        }
        launchApp()
        // Before the switch the app shows German texts.
        assertEquals("Konto", app.resources.getString("account_title"))
        val recorder = RecordingView(ProfilesMainView::class.java)
        val presenter = ProfileSelectPresenter()
        presenter.attachView(recorder.view)
        // Two profiles listed means the presenter has loaded both the default profile and the
        // added one.
        assertTrue(Screens.runUntil { recorder.args("showProfiles").size == 2 })
        // The tap gets the app's own copy of the profile, found by the id the backend gave it.
        presenter.onProfileClick(app.userRepository.user.profiles.single { it.id == english.id })
        assertTrue(Screens.runUntil { recorder.args("showHome").isNotEmpty() })
        // After the switch one language update is reported. The app id, the texts, the server's
        // active profile and the local current profile all follow the English profile.
        assertEquals(1, recorder.args("onAccountLanguageUpdated").size)
        assertEquals("en", app.resources.getAppId())
        assertEquals("Account", app.resources.getString("account_title"))
        assertEquals(english.id, backend.store.account("account-language@example.com")!!.activeProfileId)
        assertEquals(english.id, app.userRepository.currentProfile.id)
    }

    /** The account language chosen on the profiles screen is saved; a signed-in account's texts keep following its profile. */
    @Test
    fun accountLanguageIsSavedWithoutOverridingTheProfilesLanguage() {
        signIn("account-language-saved@example.com")
        val recorder = RecordingView(ProfileSelectionView::class.java)
        val presenter = ProfileSelectionPresenter(ProfileSelectionPresenter.ProfileModes.ProfileMode.SELECT, null)
        presenter.attachView(recorder.view)
        presenter.changeAccountLanguage(Language2.ENGLISH)
        assertTrue(Screens.runUntil { recorder.args("navigateBack").isNotEmpty() })
        // The account language is stored as English, yet no language update reaches the view and
        // the texts stay German, since the signed-in profile's language governs them.
        assertEquals(Language2.ENGLISH, app.userRepository.accountLanguage)
        assertTrue(recorder.args("onAccountLanguageUpdated").isEmpty())
        assertEquals("de", app.resources.getAppId())
    }

    /** The account is deleted on the web: my account's delete button opens that page (users/delete has no caller in the app). */
    @Test
    fun deleteAccountOpensTheDeletionPage() {
        signIn("account-delete@example.com")
        val activity = launchApp()
        // The first options button on my account opens the deletion page and leaves this screen as
        // it was.
        OptionsBinding.bind(open<MyAccountFragment>(activity, R.id.navigation_settings).requireView()).firstButton.performClick()
        Screens.runUntil(1_000) { false }
        assertEquals("https://www.newsapp.example/news/account-overview/delete-user", nextStartedUrl())
        assertEquals(R.id.navigation_settings, Screens.destination(activity)?.id)
    }

    @Test
    fun eachWifiBoxSavesItsOwnSetting() {
        signIn("account-wifi@example.com")
        val settings = app.settingsRepository
        // Both starting values are read, so the test holds whatever the defaults are, and each
        // click must flip only its own setting.
        val download = settings.isWifiDownload()
        val readOnly = settings.isWifiReadOnly()
        val boxes = CheckboxPairBinding.bind(open<SettingsFragment>(launchApp(), R.id.settings_nav).requireView())
        boxes.firstCheckBox.performClick()
        assertEquals(!download, settings.isWifiDownload())
        assertEquals(readOnly, settings.isWifiReadOnly())
        boxes.secondCheckBox.performClick()
        assertEquals(!readOnly, settings.isWifiReadOnly())
        assertEquals(!download, settings.isWifiDownload())
    }

    @Test
    fun privacyAndTermsOpenInTheBrowser() {
        signIn("account-legal@example.com")
        val activity = launchApp()
        val buttons = ReaderPageBinding.bind(open<AccountFragment>(activity, R.id.accountFragment).requireView())
        // The tertiary button opens the privacy policy and the sheet button opens the terms, and
        // nextStartedUrl takes each start in turn.
        buttons.tertiaryButton.performClick()
        assertEquals("https://www.newsapp.example/news/en/privacy-policy", nextStartedUrl())
        buttons.sheetButton.performClick()
        assertEquals("https://www.newsapp.example/news/en/terms-of-service", nextStartedUrl())
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun profileDownloadsListTheIssueAndDeleteItsGroup() {
        signIn("account-downloads@example.com")
        // launchApp is not called in this test, so goOnline is called directly before the
        // download.
        goOnline()
        val document = download()
        val profileId = app.userRepository.currentProfile.id
        val recorder = RecordingView(ProfileDownloadsView::class.java)
        val presenter = ProfileDownloadsPresenter()
        presenter.attachView(recorder.view)
        assertTrue(Screens.runUntil { recorder.args("showProfileDownloads").isNotEmpty() })
        // The latest showProfileDownloads call lists entries per profile. The current profile's
        // entry is picked, and it must hold exactly one group.
        val listed = (recorder.args("showProfileDownloads").last()[0] as List<ProfileDownloadsViewData>).single { it.id == profileId }
        val group = listed.groupDownloads.single()
        // The group's id and name must match the issue just downloaded.
        assertEquals(document.group.id to "Northern Trails", group.id to group.name)

        // select the group, press delete, confirm
        presenter.addGroupDownload(profileId, group)
        presenter.removeDownloadedDocuments()
        // The view is first asked to show the deleting state, and the delete is then confirmed as
        // the dialog would do it.
        assertTrue(Screens.runUntil { recorder.args("showDeleting").isNotEmpty() })
        presenter.confirmDownloadDelete()
        assertTrue(Screens.runUntil { recorder.args("onDownloadDeleted").isNotEmpty() })
        // The download must be gone from the local repository and from disk. The server's list
        // drops it asynchronously, hence the wait below.
        assertTrue(io { app.documentsRepository.getAllDownloads() }.isEmpty())
        assertFalse(java.io.File(fileMeta(document).outputFile, document.id).exists())
        assertTrue(Screens.runUntil { !serverDownloads().contains(document.id) })
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun groupDownloadsListTheIssueAndDeleteTheSelected() {
        signIn("account-group-downloads@example.com")
        goOnline()
        val document = download()
        val profileId = app.userRepository.currentProfile.id
        val recorder = RecordingView(DownloadsView::class.java)
        val presenter = DownloadsPresenter()
        presenter.attachView(recorder.view)
        // The list is loaded for one profile and group, and its latest showDownloadList call must
        // hold exactly the downloaded issue.
        presenter.reloadDownloads(profileId, document.group.id)
        assertTrue(Screens.runUntil { recorder.args("showDownloadList").isNotEmpty() })
        val listed = recorder.args("showDownloadList").last()[0] as List<DownloadedDocumentViewData>
        assertEquals(listOf(document.id), listed.map { it.id })

        // select the issue, press delete, confirm
        presenter.addSelected(listed.single())
        presenter.checkNetworkForDownloads()
        assertEquals(1, recorder.args("clearSelection").size)
        // Deletion is requested for the same profile and group the list was loaded for.
        presenter.deleteSelected(profileId, document.group.id)
        assertTrue(Screens.runUntil { recorder.args("exitEditMode").isNotEmpty() })
        // Waits until the most recent list shown is empty, after edit mode has ended.
        assertTrue(Screens.runUntil { (recorder.args("showDownloadList").last()[0] as List<*>).isEmpty() })
        assertTrue(io { app.documentsRepository.getAllDownloads() }.isEmpty())
        assertTrue(Screens.runUntil { !serverDownloads().contains(document.id) })
    }

    /** Leaving the profile screen for the avatar screen and coming back, as the fragments' lifecycles tell the presenter. */
    @Suppress("UNCHECKED_CAST")
    @Test
    fun pickedAvatarIsSavedWithTheProfile() {
        signIn("account-avatar@example.com")
        val edited = RecordingView(ProfileView::class.java)
        val profile = ProfileEditPresenter(app.userRepository.defaultProfile)
        profile.attachView(edited.view)
        // Waits for both showProfile calls, then stops and detaches the presenter as the fragment
        // does when the avatar screen opens.
        assertTrue(Screens.runUntil { edited.args("showProfile").size == 2 })
        profile.onStop()
        profile.detachView()

        val picker = RecordingView(AvatarsView::class.java)
        // A fresh avatars presenter lists the avatars in the order fox, owl, whale, cactus, and
        // picking one records a single navigateBack.
        AvatarsPresenter().apply {
            attachView(picker.view)
            assertTrue(Screens.runUntil { picker.args("showAvatars").isNotEmpty() })
            val avatars = picker.args("showAvatars").single()[0] as List<Avatar>
            assertEquals(listOf("fox", "owl", "whale", "cactus"), avatars.map { it.name })
            selectAvatar(avatars.single { it.name == "owl" })
        }
        assertEquals(1, picker.args("navigateBack").size)

        // Reattaching the same presenter shows the picked avatar, so the choice reaches it while
        // it is detached.
        profile.attachView(edited.view)
        assertEquals("owl", (edited.args("showAvatar").single()[0] as Avatar).name)
        profile.setGender("nb")
        profile.setBirthYear("1990")
        profile.submitProfile()
        assertTrue(Screens.runUntil { edited.args("onNavigateBack").isNotEmpty() })
        // The avatar must be saved both in the server's only profile and in the app's current
        // profile.
        assertEquals("owl", backend.store.account("account-avatar@example.com")!!.profiles.single().avatar)
        assertEquals("owl", app.userRepository.currentProfile.avatar?.name)
    }

    @Test
    fun personalDetailsAreSaved() {
        // The account is created with country DE before signing in, so the details screen shows
        // the country as "Germany".
        synchronized(backend.store) { backend.store.createAccount("account-details@example.com", "secret-pass1").country = "DE" }
        signIn("account-details@example.com")
        val recorder = RecordingView(PersonalDetailsView::class.java)
        val presenter = PersonalDetailsPresenter()
        presenter.attachView(recorder.view)
        assertTrue(Screens.runUntil { recorder.args("setCountryName").isNotEmpty() })
        assertEquals(listOf("Germany"), recorder.args("setCountryName").single())
        // savePersonalDetails takes first name, last name, address, postcode and city, in the
        // order checked below.
        presenter.savePersonalDetails("Ada", "Lovelace", "Main Street 1", "10115", "Berlin")
        assertTrue(Screens.runUntil { recorder.args("onUpdateFinished").isNotEmpty() })
        val account = backend.store.account("account-details@example.com")!!
        assertEquals(listOf("Ada", "Lovelace", "Main Street 1", "10115", "Berlin"), listOf(account.firstName, account.lastName, account.address, account.zip, account.city))
        assertEquals("Lovelace", app.userRepository.user.lastName)
    }

    @Test
    fun personalDetailsRefusedByTheFormOrTheServerAreNotSaved() {
        synchronized(backend.store) { backend.store.createAccount("account-details-bad@example.com", "secret-pass1").country = "DE" }
        signIn("account-details-bad@example.com")
        val recorder = RecordingView(PersonalDetailsView::class.java)
        val presenter = PersonalDetailsPresenter()
        presenter.attachView(recorder.view)
        assertTrue(Screens.runUntil { recorder.args("setCountryName").isNotEmpty() })
        // too short a postcode is refused on the form, before any request
        presenter.savePersonalDetails("Ada", "Lovelace", "Main Street 1", "101", "Berlin")
        // Checked at once, without runUntil, because the refusal happens during the call.
        assertEquals(1, recorder.args("showInvalidPostcodeError").size)
        // one the server's format refuses comes back as an error
        presenter.savePersonalDetails("Ada", "Lovelace", "Main Street 1", "10115-10115", "Berlin")
        // The server's refusal arrives asynchronously as a generic error, and neither the server
        // nor the app gets a first name.
        assertTrue(Screens.runUntil { recorder.args("showGenericError").isNotEmpty() })
        assertTrue(recorder.args("onUpdateFinished").isEmpty())
        assertNull(backend.store.account("account-details-bad@example.com")!!.firstName)
        assertNull(app.userRepository.user.firstName)
    }

    @Test
    fun emailChangeSendsTheConfirmationLinkToTheNewAddress() {
        signIn("account-email@example.com")
        val recorder = RecordingView(EmailView::class.java)
        val presenter = EmailPresenter()
        presenter.attachView(recorder.view)
        // The current address is set on the view during attachView, so no wait is needed.
        assertEquals(listOf(listOf("account-email@example.com")), recorder.args("setEmail"))
        presenter.submit("account-email@example.com", "account-email-new@example.com", "account-email-new@example.com")
        assertTrue(Screens.runUntil { recorder.args("navigateToConfirmation").isNotEmpty() })
        // The confirmation snackbar names the new address, and exactly one mail reached that
        // address's mailbox.
        assertEquals(listOf("A confirmation link was sent to account-email-new@example.com."), recorder.args("showSnackbar").single())
        assertEquals(1, backend.store.mailbox["account-email-new@example.com"]?.size)
        // the address changes once the link is opened
        assertEquals("account-email@example.com", backend.store.accountById(app.userRepository.user.id)!!.email)
    }

    @Test
    fun emailChangeIsRefusedForAMismatchOrATakenAddress() {
        signIn("account-email-taken@example.com")
        synchronized(backend.store) { backend.store.createAccount("account-email-other@example.com", "secret-pass1") }
        val recorder = RecordingView(EmailView::class.java)
        val presenter = EmailPresenter()
        presenter.attachView(recorder.view)
        presenter.submit("account-email-taken@example.com", "account-email-2@example.com", "account-email-3@example.com")
        // A confirmation that differs from the new address is refused at once, before any request.
        assertEquals(1, recorder.args("showConfirmEmailError").size)
        presenter.submit("account-email-taken@example.com", "account-email-other@example.com", "account-email-other@example.com")
        // The taken address passes the form, and the server's answer comes back as the new-email
        // error text.
        assertTrue(Screens.runUntil { recorder.args("showNewEmailError").isNotEmpty() })
        assertEquals(listOf("The new email has already been taken."), recorder.args("showNewEmailError").single())
        assertTrue(recorder.args("navigateToConfirmation").isEmpty())
        // No mail went to either mismatched address.
        assertTrue(backend.store.mailbox.keys.none { it.startsWith("account-email-2") || it.startsWith("account-email-3") })
    }
}
