/*
 * Context helpers for colors, drawables, layout inflation, screen configuration, the clipboard and
 * launching other apps. The browser and store launchers try a direct target first and fall back to
 * a chooser or a web link. webSearch shows a toast when starting the search throws.
 */
package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.net.toUri

fun Context.getColorCompat(res: Int): Int {
    return ContextCompat.getColor(this, res)
}

/**
 * Throws IllegalAccessException when ContextCompat returns null, so callers always get a non-null
 * Drawable.
 */
fun Context.getDrawableOrThrow(res: Int): Drawable {
    val drawable = ContextCompat.getDrawable(this, res)
        ?: throw IllegalAccessException("Drawable with $res id cannot be found.")
    return drawable
}

fun Context.inflateView(
    resource: Int,
    root: ViewGroup?,
    attachToRoot: Boolean
): View {
    return LayoutInflater.from(this).inflate(resource, root, attachToRoot)
}

/**
 * Indicates whether the current device is in landscape mode at time the function is called.
 */
val Context.isLandscape: Boolean
    get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

/**
 * True when the smallest screen width is at least 600 dp, whatever the current orientation.
 */
val Context.isTablet: Boolean
    get() {
        return resources.configuration.smallestScreenWidthDp >= 600
    }

/**
 * A main selector intent targets the default browser. NEW_TASK lets this start from a non-activity
 * Context, and EXCLUDE_FROM_RECENTS can keep the task out of recents.
 */
fun Context.openInBrowser(url: String, clearFromRecent: Boolean) {
    val intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
    intent.data = url.toUri()
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    if (clearFromRecent) {
        intent.flags = intent.flags or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
    }
    if (intent.resolveActivity(packageManager) != null) {
        startActivity(intent)
    } else {
        // With no resolving browser, a chooser lets the user pick any app that handles the intent.
        startActivity(Intent.createChooser(intent, null))
    }
}

fun Context.openInPlayStore(
    appId: String,
) {
    val intent = Intent(
        Intent.ACTION_VIEW, "market://details?id=${appId}".toUri()
    )
    // Looks among the market URI's handlers for the Play Store package and launches its activity
    // explicitly, so no other store handles the link.
    val otherApps = packageManager.queryIntentActivities(intent, 0)
    for (otherApp in otherApps) {
        if (otherApp.activityInfo.applicationInfo.packageName == "com.android.vending") {
            val otherAppActivity = otherApp.activityInfo
            val componentName = ComponentName(
                otherAppActivity.applicationInfo.packageName, otherAppActivity.name
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.component = componentName
            startActivity(intent)
            return
        }
    }
    // Without that app, the same details page opens as an https link.
    startActivity(
        Intent(
            Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=${appId}".toUri()
        )
    )
}

fun Context.openWebViewInPlayStore() {
    val webViewAppId = "com.google.android.webview"
    openInPlayStore(webViewAppId)
}

fun Context.copyToClipboard(copiedText: String?) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("Copied Text", copiedText)
    clipboard.setPrimaryClip(clip)
}

/**
 * Any exception from starting the search, such as having no handler, shows a toast with the
 * errorTextId text or a default message.
 */
fun Context.webSearch(query: String, errorTextId: Int? = null) {
    try {
        ContextCompat.startActivity(
            this,
            Intent(Intent.ACTION_WEB_SEARCH).apply {
                putExtra("query", query)
            },
            null
        )
    } catch (_: Exception) {
        Toast.makeText(
            this,
            errorTextId?.let { getText(it) } ?: "Unable to start search",
            Toast.LENGTH_SHORT
        ).show()
    }
}
