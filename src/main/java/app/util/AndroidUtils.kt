/*
 * Extension helpers on Activity, Context, Configuration and Intent for everyday platform work:
 * attaching lifecycle observers, building launcher icons, checking screen size and orientation,
 * and launching email, share and settings screens. Most helpers stand alone. The tablet and
 * orientation checks all read the resource configuration's smallestScreenWidthDp and orientation,
 * and setAdaptiveOrientation builds on isTablet. Only shareLinkByEmail uses the two private
 * helpers, which turn resolved activities into explicit intents and drop duplicate packages before
 * a chooser is built.
 */
package app.util

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.AdaptiveIconDrawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.ContextThemeWrapper
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.fenrivex.R

/**
 * Walks down through theme-wrapper base contexts until it reaches a LifecycleOwner and registers
 * the observer there. If the chain ends at any other kind of Context, the observer is silently
 * dropped.
 */
fun Context.addLifecycleObserver(observer: LifecycleObserver) {
    when (this) {
        is LifecycleOwner -> {
            lifecycle.addObserver(observer)
        }
        is ContextThemeWrapper -> {
            baseContext.addLifecycleObserver(observer)
        }
        is androidx.appcompat.view.ContextThemeWrapper -> {
            baseContext.addLifecycleObserver(observer)
        }
        else -> {}
    }
}

fun Context.createIcon(@DrawableRes vectorIconId: Int,
                       @DrawableRes adaptiveIconForegroundId: Int,
                       // color resource used as the default adaptive icon background
                       adaptiveIconBacgroundId: Int = 2131099800): IconCompat {
    // On O and later the background and foreground drawables are layered into an
    // AdaptiveIconDrawable and rasterized to an ARGB_8888 bitmap to make an adaptive icon. Older
    // versions get the plain vector resource instead.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        IconCompat.createWithAdaptiveBitmap(
            AdaptiveIconDrawable(
                ContextCompat.getDrawable(this, adaptiveIconBacgroundId),
                ContextCompat.getDrawable(this, adaptiveIconForegroundId)
            ).toBitmap(config = Bitmap.Config.ARGB_8888)
        )
    } else {
        IconCompat.createWithResource(this, vectorIconId)
    }
}

fun Activity.setAdaptiveOrientation(isPortrait: Boolean) {
    // Only phones are pinned to portrait, and only when isPortrait is true. Tablets get USER
    // orientation either way, so isTablet true with isPortrait true still yields
    // SCREEN_ORIENTATION_USER.
    requestedOrientation = if (!isTablet() && isPortrait) {
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    } else {
        ActivityInfo.SCREEN_ORIENTATION_USER
    }
}

/**
 * Keeps the intents whose package appears nowhere in packages. A null package matches a null
 * entry, so such an intent is removed too.
 */
private fun List<Intent>.filterByPackage(packages: List<String?>) = filter { intent -> packages.none { it == intent.`package` } }

/**
 * Resolves every activity that can handle intent and returns one copy of the intent per activity.
 * Each copy is made explicit with its component and package, so the chooser launches that exact
 * activity.
 */
private fun PackageManager.queryShareTargets(intent: Intent): List<Intent> {
    val activities = queryIntentActivities(intent, 0)
    return activities.map { info ->
        val packageName = info.activityInfo.packageName
        Intent(intent)
            .apply {
                component = ComponentName(packageName, info.activityInfo.name)
                `package` = packageName
            }
    }
}

/**
 * Builds a one-line diagnostic string. Split names and source dirs are read only on O and later
 * and are joined as bracketed items: splits a and b give "[a][b]", while no splits give an empty
 * string.
 */
fun Activity.buildDeviceInfo(uuid: String): String {
    val manager = packageManager
    val installerPackage = manager.getInstallerPackageName(packageName)
    val tags = Build.TAGS
    val type = Build.TYPE
    // Installed split names
    var splitNames: Array<String>? = null
    // Paths to the source apks of the splits installed
    var splitSourceDirs: Array<String>? = null

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        splitNames = applicationInfo.splitNames
        splitSourceDirs = applicationInfo.splitSourceDirs
    }

    var splitNamesString = ""
    splitNames?.apply {
        for (name in this) {
            splitNamesString += "[$name]"
        }
    }
    var splitSourceDirsString = ""
    splitSourceDirs?.apply {
        for (sourceDir in this) {
            splitSourceDirsString += "[$sourceDir]"
        }
    }

    return "device UUID: $uuid, " +
            "packageInstaller: $installerPackage, " +
            "splitNames: $splitNamesString, " +
            "splitSourceDirs: $splitSourceDirsString, " +
            "build tags: $tags, " +
            "build type: $type"
}

fun Context.getActionBarSize(): Int {
    val styledAttributes = obtainStyledAttributes(
        intArrayOf(R.attr.actionBarSize)
    )
    // Returns -1 when the theme attribute does not resolve to a dimension. The TypedArray must be
    // recycled after the value is read and before returning.
    val actionBarSize = styledAttributes.getDimensionPixelSize(0, -1)
    styledAttributes.recycle()
    return actionBarSize
}

fun Context.isLandscape(): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

fun Context.isLandscapeTablet(): Boolean = resources.configuration.isLandscapeTablet()
/**
 * Tablet checks use smallestScreenWidthDp, which does not change with rotation, so a 600dp device
 * counts as a tablet in both orientations.
 */
fun Configuration.isLandscapeTablet() = orientation == Configuration.ORIENTATION_LANDSCAPE && smallestScreenWidthDp >= 600

fun Context.isPortraitTablet(): Boolean = resources.configuration.isPortraitTablet()
fun Configuration.isPortraitTablet() = (orientation == Configuration.ORIENTATION_PORTRAIT && smallestScreenWidthDp >= 600)

/**
 * A width of 400dp or less counts as a small phone, so it never overlaps the tablet checks, which
 * start at 600dp.
 */
fun Context.isSmallPhone() = resources.configuration.smallestScreenWidthDp <= 400

fun Context.isTablet(): Boolean = resources.configuration.isTablet()
fun Configuration.isTablet(): Boolean = smallestScreenWidthDp >= 600

fun Context.isLargeTablet(): Boolean = resources.configuration.isLargeTablet()
/**
 * Large tablets need 650dp, so a 620dp device is a tablet but not a large tablet.
 */
fun Configuration.isLargeTablet(): Boolean = smallestScreenWidthDp >= 650

fun Activity.sendEmail(emailTo: String, subject: String, body: String? = "") {
    // Subject and body are URI-encoded into the mailto query. A null body becomes an empty body
    // parameter.
    val uriText = "mailto:$emailTo" +
            "?subject=" + Uri.encode(subject) +
            "&body=" + Uri.encode(body ?: "")
    val intent = Intent(Intent.ACTION_SENDTO)
    intent.data = Uri.parse(uriText)
    // Launches directly only when an activity resolves the mailto intent. Otherwise the intent is
    // wrapped in a chooser.
    if (intent.resolveActivity(packageManager) != null) {
        startActivity(intent)
    } else {
        startActivity(Intent.createChooser(intent, null))
    }
}

fun Activity.openNotificationSettings() {
    val intent = Intent()
    // O and later use the public settings action and package extra. Older versions get the literal
    // action with package-name and uid extras.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
    } else {
        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
        intent.putExtra("app_package", packageName)
        intent.putExtra("app_uid", applicationInfo.uid)
    }
    startActivity(intent)
}


/**
 * Returns true only when the intent exists and its action equals intentAction, then clears the
 * action so a second call returns false. For action X, the first consumeAction(X) gives true and
 * the next gives false. A null intent gives false.
 */
fun Intent?.consumeAction(intentAction: String): Boolean {
    val actionNotConsumed = this?.action == intentAction
    if (this != null && actionNotConsumed) {
        action = null
    }

    return actionNotConsumed
}

/**
 * Replaces the override's fields with the base context's current configuration but keeps the
 * override's own uiMode. Returns the same mutated object, or null when none is given.
 */
fun Activity.applyBaseConfiguration(overrideConfiguration: Configuration?) = overrideConfiguration?.apply {
        // uiMode is captured before setTo overwrites it.
        val uiMode = uiMode
        this.setTo(baseContext.resources.configuration)
        this.uiMode = uiMode
    }

/**
 * Offers one chooser that combines email apps (subject and emailText) with plain-text share apps
 * (the link). Each package is listed once, and its email target wins over its share target.
 */
fun Activity.shareLinkByEmail(subject: String, emailText: String, link: String) {
    val intentEmail = Intent().apply {
        action = Intent.ACTION_SENDTO
        data = Uri.parse("mailto:")
        putExtra(Intent.EXTRA_SUBJECT, subject)
        putExtra(Intent.EXTRA_TEXT, emailText)
    }

    val intentShare = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, link)
        type = "text/plain"
    }

    val intentTargets = ArrayList<Intent>()
    intentTargets.addAll(packageManager.queryShareTargets(intentEmail))

    val shareTargets = packageManager.queryShareTargets(intentShare)

    val intentTargetsPackages: List<String?> = intentTargets.map{ it.`package` }

    // Drops share targets from packages that already offer email. For example, email targets [A]
    // and share targets [A, B] leave [A email, B send].
    intentTargets.addAll(shareTargets.filterByPackage(intentTargetsPackages))

    // The first send target becomes the chooser's main intent and is removed from the list so it
    // is not shown twice. In the example, B send becomes the main intent and A email remains an
    // extra. With no send targets, the generic share intent is the main one and every email target
    // stays as an extra.
    val intentMain = intentTargets.find { it.action == Intent.ACTION_SEND }

    if (intentMain != null) {
        intentTargets.removeAt(
            intentTargets.indexOf (
                intentMain
            )
        )
    }

    val chooserIntent = Intent.createChooser(
        intentMain ?: intentShare,
        null
    )

    // Q and later take the extra targets as EXTRA_ALTERNATE_INTENTS. Older versions get them as
    // EXTRA_INITIAL_INTENTS.
    when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
            chooserIntent.putExtra(
                Intent.EXTRA_ALTERNATE_INTENTS,
                intentTargets.toTypedArray()
            )
        }
        else -> {
            chooserIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                intentTargets.toTypedArray()
            )
        }
    }

    startActivity(chooserIntent)
}
