/*
 * Drives the profile edit presenter directly, with a recording view in place of the screen, and
 * checks each outcome against the account's profile names on the server side and, after deletion,
 * in the app's user repository. Each test signs in first, then calls open with null to create a
 * profile or with a stored profile to edit or delete it; the presenter, not the test, sends the
 * requests. Expected lists start with the account's existing profile, named as the part of the
 * email before the at sign.
 */
package screens

import app.profile.ProfileEditPresenter
import app.profile.ProfileView
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.Language
import com.fenrivex.model.common.data.Profile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppTestRunner

/** Profile create, edit and delete through the profile screen's presenter, against the backend stand-in. */
@RunWith(AppTestRunner::class)
class ProfilesTest {

    private fun serverProfiles(email: String) = AppTestRunner.backend.store.account(email)!!.profiles.map { it.name }

    /**
     * Waits until the last setLoading call passed false, so actions start after the presenter's
     * first load; the wait's result is not checked, so a load that never ends only shows up later
     * as a failed assertion.
     */
    private fun open(profile: Profile?): Pair<ProfileEditPresenter, RecordingView<ProfileView>> {
        val recorder = RecordingView(ProfileView::class.java)
        val presenter = ProfileEditPresenter(profile)
        presenter.attachView(recorder.view)
        Screens.runUntil { recorder.args("setLoading").lastOrNull() == listOf(false) }
        return presenter to recorder
    }

    private fun ProfileEditPresenter.fill(name: String) {
        setName(name)
        setEmailNotification(false)
        setGender("nb")
        setBirthYear("1990")
        setLanguage(Language("en", "English"))
    }

    /**
     * single throws when no profile or more than one has this name, so each test keeps names
     * unique within its account.
     */
    private fun storedProfile(name: String) = AppContainer.instance.userRepository.user.profiles.single { it.name == name }

    @Test
    fun profileIsCreatedEditedAndDeleted() {
        signIn("profiles@example.com")
        val (create, created) = open(null)
        create.fill("Reader Two")
        create.submitProfile()
        assertTrue(Screens.runUntil { created.args("onNavigateBack").isNotEmpty() })
        assertEquals(listOf("profiles", "Reader Two"), serverProfiles("profiles@example.com"))

        val (edit, edited) = open(storedProfile("Reader Two"))
        edit.setName("Reader Three")
        edit.submitProfile()
        assertTrue(Screens.runUntil { edited.args("onNavigateBack").isNotEmpty() })
        assertEquals(listOf("profiles", "Reader Three"), serverProfiles("profiles@example.com"))

        val (delete, deleted) = open(storedProfile("Reader Three"))
        delete.deleteAccount()
        assertTrue(Screens.runUntil { deleted.args("showProfileDeleted").isNotEmpty() })
        assertEquals(listOf("profiles"), serverProfiles("profiles@example.com"))
        assertEquals(listOf("profiles"), AppContainer.instance.userRepository.user.profiles.map { it.name })
    }

    @Test
    fun emptyNameIsRefusedBeforeAnyRequest() {
        signIn("profiles-empty@example.com")
        val (create, created) = open(null)
        create.fill("")
        create.submitProfile()
        // Nothing signals that no request went out, so the looper simply runs for a second before
        // the server side is checked.
        Screens.runUntil(1_000) { false }
        assertEquals(1, created.args("showNameRequiredError").size)
        assertEquals(listOf("profiles-empty"), serverProfiles("profiles-empty@example.com"))
    }

    @Test
    fun lastProfileIsNotDeleted() {
        signIn("profiles-last@example.com")
        val (delete, deleted) = open(AppContainer.instance.userRepository.defaultProfile)
        delete.deleteAccount()
        assertTrue(Screens.runUntil { deleted.args("showSnackbar").isNotEmpty() })
        assertTrue(deleted.args("showProfileDeleted").isEmpty())
        assertEquals(listOf("profiles-last"), serverProfiles("profiles-last@example.com"))
    }
}
