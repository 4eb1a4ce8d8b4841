package screens

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import app.login.LoginPresenter
import app.login.LoginView
import app.util.ActiveMode
import billing.BillingService
import com.facebook.login.LoginManager
import com.fenrivex.AppActivity
import com.fenrivex.AppContainer
import com.fenrivex.R
import com.fenrivex.closeApp
import com.fenrivex.launchApp
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.AppTestRunner

/**
 * Sign-in, social sign-in, registration with e-mail confirmation, passwords, location and the
 * subscription screens, driven from the app's start (or through a screen's presenter where the
 * screen's texts are missing from every catalogue), against the backend stand-in.
 */
@RunWith(AppTestRunner::class)
class AuthScreensTest {

    /**
     * A getter, so each use reads AppTestRunner.backend at that moment instead of a value captured
     * when the test instance was built.
     */
    private val backend get() = AppTestRunner.backend

    @After
    fun close() {
        // The social tests set these; clearing them keeps a token or account from reaching the
        // next test.
        GoogleSignIn.setTestAccount(null)
        LoginManager.setTestAccessToken(null)
        closeApp()
    }

    private fun AppActivity.nav(): NavController =
        Screens.host(this).navController

    /** A view of the screen now shown. */
    private fun <T : View> AppActivity.find(id: Int): T =
        Screens.current(this)!!.requireView().findViewById(id)!!

    /**
     * Returns the same activity so calls can be chained. The condition is never true, so runUntil
     * spends its whole 2_000 limit and the new screen has time to load.
     */
    private fun AppActivity.open(destination: Int, args: android.os.Bundle? = null): AppActivity = apply {
        nav().navigate(destination, args)
        Screens.runUntil(2_000) { false }
    }

    /** After a sign-in the app restarts its activity (the account language was applied): follows it. */
    private fun AppActivity.restarted(): AppActivity {
        // Fails if the old activity never starts finishing. Otherwise it launches the intent that
        // Robolectric recorded as the next started activity and returns the new activity.
        assertTrue(Screens.runUntil { isFinishing })
        return launchApp(shadowOf(this).nextStartedActivity)
    }

    /**
     * Reads the account while holding the store's lock, as every store access in this class does.
     */
    private fun account(email: String) = backend.store.run { synchronized(this) { account(email) } }

    /**
     * Returns the existing account when there is one, so calling it twice for the same e-mail
     * never creates a duplicate. New accounts get the password the tests sign in with.
     */
    private fun createAccount(email: String) = backend.store.run { synchronized(this) { account(email) ?: createAccount(email, "secret-pass1") } }

    /**
     * Works through the presenter alone. The three malformed inputs are checked without waiting,
     * so the test expects them to be refused before loginWithEmail returns. Only the wrong
     * password needs the backend.
     */
    @Test
    fun signInRefusesEmptyMalformedAndWrongInput() {
        createAccount("login-wrong@example.com")
        val recorder = RecordingView(LoginView::class.java)
        val presenter = LoginPresenter()
        presenter.attachView(recorder.view)

        presenter.loginWithEmail("", "secret-pass1")
        presenter.loginWithEmail("login-wrong@", "secret-pass1")
        presenter.loginWithEmail("login-wrong@example.com", "")
        // Each malformed input produces exactly one call to its own error, so no input triggers
        // two errors.
        assertEquals(1, recorder.args("showEmptyEmailError").size)
        assertEquals(1, recorder.args("showInvalidEmailFormat").size)
        assertEquals(1, recorder.args("showEmptyPasswordError").size)

        presenter.loginWithEmail("login-wrong@example.com", "not-the-password")
        // A wrong password is refused by the backend, so this waits for the asynchronous answer.
        assertTrue(Screens.runUntil { recorder.args("showInvalidCredentials").isNotEmpty() })
        // The last loading call must hide the indicator, passing [false], even though sign-in
        // failed.
        assertEquals(listOf(false), recorder.args("setLoadingVisible").last())
        assertTrue(recorder.args("navigateToHome").isEmpty())
    }

    @Test
    fun signInWithEmailAndPasswordReachesHome() {
        createAccount("login@example.com")
        val login = launchApp().open(R.id.loginFragment)
        // The leading space is deliberate: the stored e-mail checked below has no space, so the
        // app must trim the input.
        login.find<EditText>(R.id.emailEdit).setText(" login@example.com")
        login.find<EditText>(R.id.passwordEdit).setText("secret-pass1")
        login.find<View>(R.id.actionButton).performClick()

        val home = login.restarted()
        assertEquals(R.id.homeFragment, Screens.destination(home)?.id)
        assertEquals("login@example.com", AppContainer.instance.userRepository.user.email)
    }

    @Test
    fun googleSignInOnTheLoginScreenGoesThroughTheBackendCallback() {
        // The backend maps this token to the e-mail, and the Google test account carries the same
        // token, so the backend callback can resolve the user.
        backend.addSocialAccount("google", "google-id-token", "google-user@example.com")
        GoogleSignIn.setTestAccount(GoogleSignInAccount("google-id-token", "google-user@example.com"))
        val login = launchApp().open(R.id.loginFragment)
        login.find<View>(R.id.tertiaryButton).performClick()
        // Robolectric records the sign-in request started for a result. The test checks its
        // action, then feeds RESULT_OK back to the login activity to finish sign-in.
        val signIn = shadowOf(login).nextStartedActivityForResult
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.action)
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, Intent())

        val home = login.restarted()
        assertEquals(R.id.homeFragment, Screens.destination(home)?.id)
        assertEquals("google-user@example.com", AppContainer.instance.userRepository.user.email)
    }

    @Test
    fun facebookSignUpOnTheRegistrationScreenGoesThroughTheBackendCallback() {
        backend.addSocialAccount("facebook", "facebook-token", "facebook-user@example.com")
        // Unlike the e-mail and Google flows, this test expects home on the same activity and does
        // not follow a restart.
        LoginManager.setTestAccessToken("facebook-token")
        val registration = launchApp().open(R.id.registrationWithSocialsFragment)
        registration.find<View>(R.id.facebookButton).performClick()

        assertTrue(Screens.runUntil { Screens.destination(registration)?.id == R.id.homeFragment })
        assertEquals("facebook-user@example.com", AppContainer.instance.userRepository.user.email)
    }

    @Test
    fun registrationThenTheConfirmationScreenResendsTheEmail() {
        val registration = launchApp().open(R.id.registrationWithSocialsFragment)
        registration.find<EditText>(R.id.emailView).setText("new-reader@example.com")
        // The first click with only an e-mail moves to the second step of the form. The wait
        // spends the full 1_000 limit to let that step appear.
        registration.find<View>(R.id.registerButton).performClick()
        Screens.runUntil(1_000) { false }
        // The second step shows the rest of the form, the country preset to the backend's default.
        assertEquals("Germany", registration.find<EditText>(R.id.countryView).text.toString())
        registration.find<EditText>(R.id.passwordView).setText("secret-pass1")
        // The country is entered by name and stored as its code: "Austria" becomes "AT" on the
        // account, as checked below.
        registration.find<EditText>(R.id.countryView).setText("Austria")
        registration.find<CheckBox>(R.id.termsAndPolicyView).isChecked = true
        registration.find<View>(R.id.registerButton).performClick()

        val home = registration.restarted()
        assertEquals(R.id.homeFragment, Screens.destination(home)?.id)
        assertEquals("AT", account("new-reader@example.com")!!.country)
        // Registering sends exactly one mail, so the resend below is seen as the count rising to
        // 2.
        assertEquals(1, backend.mailbox("new-reader@example.com").size)

        // The confirmation screen is opened directly with ActiveMode arguments; its primary button
        // asks the backend to resend the mail.
        val confirmation = home.open(R.id.trialExpiredFragment, TrialExpiredFragment.newArgs(ActiveMode))
        confirmation.find<View>(R.id.button_primary).performClick()
        assertTrue(Screens.runUntil { backend.mailbox("new-reader@example.com").size == 2 })
        assertTrue(Screens.runUntil(3_000) { "A verification link was sent." in Screens.texts(confirmation) })
    }

    @Test
    fun registrationWithAnEmptyEmailShowsTheRequiredFieldText() {
        val registration = launchApp().open(R.id.registrationWithSocialsFragment)
        // Submitting with no e-mail is refused on the client, with the error shown on the e-mail
        // field's layout.
        registration.find<View>(R.id.registerButton).performClick()
        val email = registration.find<TextInputLayout>(R.id.emailHolderView)
        assertTrue(Screens.runUntil { email.error == "This field is required." })
    }

    @Test
    fun registrationWithATakenEmailShowsTheBackendsMessage() {
        createAccount("taken@example.com")
        val registration = launchApp().open(R.id.registrationWithSocialsFragment)
        registration.find<EditText>(R.id.emailView).setText("taken@example.com")
        // The first click only reveals the rest of the form. The second submits it, and the
        // backend refuses the taken e-mail.
        registration.find<View>(R.id.registerButton).performClick()
        registration.find<EditText>(R.id.passwordView).setText("secret-pass1")
        registration.find<CheckBox>(R.id.termsAndPolicyView).isChecked = true
        registration.find<View>(R.id.registerButton).performClick()

        val email = registration.find<TextInputLayout>(R.id.emailHolderView)
        assertTrue(Screens.runUntil { email.error == "The email has already been taken." })
        // The refusal keeps the user on the registration screen.
        assertEquals(R.id.registrationWithSocialsFragment, Screens.destination(registration)?.id)
    }

    @Test
    fun forgotPasswordOpensTheResetPage() {
        val login = launchApp().open(R.id.loginFragment)
        login.find<View>(R.id.secondaryButton).performClick()
        val started = shadowOf(login).nextStartedActivity
        // The app may wrap the browser intent in a chooser. In that case the real intent is taken
        // from EXTRA_INTENT before its URL is compared.
        val browser = if (started.action == Intent.ACTION_CHOOSER) started.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!! else started
        assertEquals("https://www.publisher.example/news/password/forgot", browser.dataString)
    }

    @Test
    fun changePasswordUpdatesItOnTheBackend() {
        signIn("password@example.com")
        // Cleared first so the check below sees only screen views logged after the password screen
        // opens.
        val screenViews = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).screenViews.apply { clear() }
        val screen = launchApp().open(R.id.passwordFragment)
        assertTrue("Password Screen" in screenViews)
        screen.find<EditText>(R.id.currentPasswordView).setText("secret-pass1")
        screen.find<EditText>(R.id.newPasswordView).setText("newer-pass22")
        screen.find<EditText>(R.id.confirmPasswordView).setText("newer-pass22")
        screen.find<View>(R.id.updateButton).performClick()

        // Leaving the password screen is the sign that the change succeeded. The store is then
        // asked whether the new password matches.
        assertTrue(Screens.runUntil { Screens.destination(screen)?.id != R.id.passwordFragment })
        backend.store.run { synchronized(this) { assertTrue(checkPassword(account("password@example.com")!!, "newer-pass22")) } }
    }

    @Test
    fun changePasswordWithAWrongCurrentPasswordShowsTheBackendsMessage() {
        signIn("password-wrong@example.com")
        val screen = launchApp().open(R.id.passwordFragment)
        screen.find<EditText>(R.id.currentPasswordView).setText("not-the-password")
        screen.find<EditText>(R.id.newPasswordView).setText("newer-pass22")
        screen.find<EditText>(R.id.confirmPasswordView).setText("newer-pass22")
        screen.find<View>(R.id.updateButton).performClick()

        val current = screen.find<TextInputLayout>(R.id.currentPasswordLayout)
        assertTrue(Screens.runUntil { current.error == "The password is incorrect." })
        assertEquals(R.id.passwordFragment, Screens.destination(screen)?.id)
        // After the refusal, the old password still matches on the backend.
        backend.store.run { synchronized(this) { assertTrue(checkPassword(account("password-wrong@example.com")!!, "secret-pass1")) } }
    }

    @Test
    fun locationPickedFromTheSearchIsKept() {
        signIn("location@example.com")
        val screen = launchApp().open(R.id.locationFragment)
        // "Ber" is a prefix. Among the results, Berlin must be the only one ending in "Germany".
        screen.find<EditText>(R.id.searchEditText).setText("Ber")
        val list = screen.find<RecyclerView>(R.id.searchRecyclerView)
        assertTrue(Screens.runUntil { list.childCount > 0 })
        assertEquals(listOf("Berlin, Germany"), Screens.texts(screen).filter { it.endsWith("Germany") })
        list.getChildAt(0).performClick()

        assertTrue(Screens.runUntil { Screens.destination(screen)?.id != R.id.locationFragment })
        // Picking the result stores its locality as the user's single location.
        assertEquals(listOf("Berlin"), AppContainer.instance.viewDataRepository.getLocations()!!.map { it.locality })
    }

    @Test
    fun buyingOnTheSubscriptionScreenStopsAtUnavailableBilling() {
        createAccount("unpaid@example.com")
        // Signs in through the repositories instead of the signIn helper, then loads the user. The
        // new account has no subscription, as the final checks confirm.
        AppContainer.instance.authRepository.login("unpaid@example.com", "secret-pass1").blockingAwait()
        AppContainer.instance.getUserFromNetworkInteractor.loadUser().blockingGet()
        val answers = mutableListOf<Int>()
        // Records every billing error code, so the test can check that exactly one error is
        // reported.
        AppContainer.instance.billingProvider.addListener(object : BillingService.BillingListener {
            override fun onError(errorCode: Int, errorCodeString: String) { answers += errorCode }
        })
        val plans = launchApp().open(R.id.selectSubscriptionFragment)
        val buy = plans.find<View>(R.id.actionButton)
        assertTrue(Screens.runUntil { buy.isShown && buy.isEnabled })
        buy.performClick()

        assertTrue(Screens.runUntil { answers.isNotEmpty() })
        // Exactly one error, with code 3.
        assertEquals(listOf(3), answers)
        // Spends the full 1_000 limit, so that a late navigation or state change would show up
        // before the checks below.
        Screens.runUntil(1_000) { false }
        assertEquals(R.id.selectSubscriptionFragment, Screens.destination(plans)?.id)
        assertTrue(buy.isShown && buy.isEnabled)
        assertNull(account("unpaid@example.com")!!.subscription)
        assertNull(AppContainer.instance.userRepository.user.subscription)
    }
}
