/*
 * Runs an OAuth authorization-code login in a Custom Tab and hands the code back to the caller as
 * an activity result. onCreate builds the authorization URL with a random state, launches the tab
 * only on a fresh start, and registers a result callback that, when the tab closes, schedules
 * finish after 250 ms. A redirect intent delivered to onNewIntent cancels that timeout, and
 * handleRedirect checks the state before returning the code with RESULT_OK or an isError extra
 * with RESULT_CANCELED. The state is saved in onSaveInstanceState and restored in onCreate so the
 * check still matches after recreation.
 */
package com.fenrivex.presentation.social

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import app.databinding.RootFrameBinding
import com.fenrivex.R
import java.util.UUID

class LinkedinLoginActivity : AppCompatActivity() {
    /**
     * Created once per login and kept across recreation, so the redirect matches the state sent.
     */
    private var oauthState = generateState()

    /**
     * startTimeout posts and cancelTimeout removes this same instance, which is why it is kept as
     * a field instead of a new lambda per call.
     */
    private val timeoutRunnable = Runnable {
        finishOnTimeout(this)
    }

    private var binding: RootFrameBinding? = null

    private val requiredBinding: RootFrameBinding get() = binding!!

    private fun buildAuthUrl(): String {
        // The state is a fixed prefix plus a UUID, made of letters, digits and hyphens, so it is
        // appended without encoding.
        val stateParam = "&state=$oauthState"

        val builder = StringBuilder()
        builder.append("https://www.linkedin.com/oauth/v2/authorization")
        builder.append("?response_type=code")
        builder.append("&client_id=YOUR_LINKEDIN_CLIENT_ID")
        builder.append("&redirect_uri=https://www.portal.example/news/users/linkedin/callback")
        builder.append(stateParam)
        builder.append("&scope=r_emailaddress r_liteprofile")

        return builder.toString()
    }

    private fun cancelTimeout() {
        // Removing a runnable that is not pending does nothing, so this is harmless on every
        // redirect.
        window.decorView.removeCallbacks(timeoutRunnable)
    }

    // Gives a pending redirect a short moment to arrive before the screen closes.
    private fun startTimeout() {
        // The delay is in milliseconds; a redirect arriving within that window cancels the finish
        // through cancelTimeout.
        window.decorView.postDelayed(timeoutRunnable, 250L)
    }

    /**
     * Used for a missing or mismatching redirect; unlike the plain finish from the timeout, which
     * leaves the caller with RESULT_CANCELED and no data, this sets isError true.
     */
    private fun returnError() {
        val intent = Intent()
        intent.apply {
            putExtra("isError", true)
        }
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    /**
     * The code can be null when the redirect has a matching state but no code parameter; it is
     * still returned with RESULT_OK.
     */
    private fun returnAuthCode(token: String?) {
        val intent = Intent()
        intent.apply {
            putExtra("linkedinAuthCode", token)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // Unguessable OAuth state, checked again when the redirect comes back.
    private fun generateState(): String {
        // All uniqueness comes from the random version 4 UUID, since the prefix is the same for
        // every login.
        val nonce = UUID.randomUUID().toString()
        return "portal-li$nonce"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replaces the fresh value made by the field initializer with the one sent before
        // recreation.
        savedInstanceState?.getString("oauthState")?.let { oauthState = it }
        binding = RootFrameBinding.inflate(layoutInflater)
        setContentView(requiredBinding.rootView)

        val colorSchemeParams = CustomTabColorSchemeParams.Builder()
            .setToolbarColor(getColor(R.color.color_012e73))
            .setNavigationBarColor(getColor(R.color.color_012e73))
            .build()

        val customTabsIntent =
            CustomTabsIntent.Builder()
                .setDefaultColorSchemeParams(colorSchemeParams)
                .setInstantAppsEnabled(false)
                .setUrlBarHidingEnabled(false)
                .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                .setShowTitle(false)
                .setDefaultShareMenuItemEnabled(false)
                .build()

        // The URL is set on the raw intent so it can go through the result launcher instead of
        // launchUrl.
        customTabsIntent.intent.data = Uri.parse(buildAuthUrl())

        val lifecycleOwner = ActivityResultContracts.StartActivityForResult()

        // registerForActivityResult must run before the activity is started, so it is registered
        // on every creation to keep the close callback attached after recreation.
        val launcher = registerForActivityResult(lifecycleOwner) { onCustomTabClosed(this, it) }
        // Launching only when there is no saved state keeps a recreated activity from opening a
        // second tab and starting a second login.
        if (savedInstanceState == null) launcher.launch(customTabsIntent.intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("oauthState", oauthState)
    }

    override fun onNewIntent(data: Intent?) {
        super.onNewIntent(data)

        // Stops the pending timeout finish so it cannot end the activity before the redirect is
        // handled.
        cancelTimeout()
        handleRedirect(data?.dataString)
    }

    private fun handleRedirect(data: String?) {
        // An intent without a data URI counts as a failed login.
        if (data == null) {
            returnError()
            return
        }

        val uri = Uri.parse(data)
        val state = uri.getQueryParameter("state")

        // A missing or different state means the redirect does not belong to this login, so no
        // code is returned.
        if (state == null || state != oauthState) {
            returnError()
            return
        }

        val code = uri.getQueryParameter("code")
        returnAuthCode(code)
    }

    companion object {
        /**
         * The result is ignored; closing the tab only starts the timeout.
         */
        private fun onCustomTabClosed(activity: LinkedinLoginActivity, result: ActivityResult) {
            activity.startTimeout()
        }

        private fun finishOnTimeout(linkedinLoginActivity: LinkedinLoginActivity) {
            // Skips finish when returnError or returnAuthCode has already called it.
            if (!linkedinLoginActivity.isFinishing)
                linkedinLoginActivity.finish()
        }
    }
}
