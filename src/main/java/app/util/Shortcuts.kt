/*
 * Builds the app's three dynamic launcher shortcuts (share, explore and search) and publishes them
 * on Android 7.1 (API 25) and later. Each label comes from AppResources through getShortcutTitle,
 * which logs an error and falls back to a bundled string resource when the text is empty. Each
 * icon comes from createIcon. addShortcuts adds the shortcuts to the existing dynamic set, while
 * setShortcuts replaces the whole set and is what ShortcutRefresher calls when strings change.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.StringRes
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import app.logging.Logger
import app.strings.StringKey
import app.strings.getTranslationName
import com.fenrivex.AppActivity
import com.fenrivex.BuildConfig
import com.fenrivex.R

/** The action of the search shortcut's intent; the screens that open search consume it. */
private const val NAVIGATE_TO_SEARCH_FROM_SHORTCUT_ACTION = "com.fenrivex.news.NAVIGATE_TO_SEARCH_FROM_SHORTCUT_ACTION"

/**
 * Uses add rather than set, so shortcuts already published stay and any entries with the same ids
 * are updated.
 */
fun Context.addShortcuts(resources: AppResources) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
        val shortcuts = listOf(
            createShareShortcut(this, resources),
            createExploreShortcut(this, resources),
            createSearchShortcut(this, resources)
        )
        ShortcutManagerCompat.addDynamicShortcuts(this, shortcuts)
    }
}

/**
 * Opens AppActivity with ACTION_VIEW in a fresh task. NEW_TASK combined with CLEAR_TASK removes
 * the task's existing activities first.
 */
private fun createExploreShortcut(context: Context, resources: AppResources): ShortcutInfoCompat =
    ShortcutInfoCompat.Builder(context, "exploreShortcut")
        .setShortLabel(getShortcutTitle(
            context, resources, StringKey.home_title,
            "Unable to use CMS string ${getTranslationName(StringKey.home_title)} to create ExploreShortcut, " +
                    "because it is empty, and empty shortcut titles are not allowed in android. " +
                    "Using default R.string.home_title_empty_fallback instead, to avoid crashing. " +
                    "Please review CMS strings and fix this issue there.",
            R.string.home_title_empty_fallback
        ))
        .setIcon(context.createIcon(
            R.drawable.default_shortcut_icon,
            R.drawable.exploreshortcut_foreground
        ))
        .setIntent(Intent(context, AppActivity::class.java).apply {
                    action = Intent.ACTION_VIEW
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                })
        .build()

private fun createSearchShortcut(context: Context, resources: AppResources): ShortcutInfoCompat =
    ShortcutInfoCompat.Builder(context, "searchShortcut")
        .setShortLabel(getShortcutTitle(
            context, resources, StringKey.search_title,
            "Unable to use CMS string ${getTranslationName(StringKey.search_title)} to create SearchShortcut, " +
                    "because it is empty, and empty shortcut titles are not allowed in android. " +
                    "Using default R.string.search_title_empty_fallback instead, to avoid crashing. " +
                    "Please review CMS strings and fix this issue there.",
            R.string.search_title_empty_fallback
        ))
        .setIcon(context.createIcon(
            R.drawable.searchshortcut,
            R.drawable.searchshortcut_foreground
        ))
        .setIntent(Intent(context, AppActivity::class.java).apply {
            // This custom action is the only thing that distinguishes this launch from the explore
            // shortcut, which targets the same activity.
            action =  NAVIGATE_TO_SEARCH_FROM_SHORTCUT_ACTION
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
        .build()

private fun getShortcutTitle(context: Context, resources: AppResources,
                             stringKey: StringKey, message: String,
                             @StringRes fallbackString: Int): CharSequence {
    // Looks up the text by the key's translation name. When it is empty, the exception is logged,
    // not thrown, so shortcut creation carries on with the fallback resource.
    var title: CharSequence = resources.getRawString(getTranslationName(stringKey))
    if (title.isEmpty()) {
        val exception = IllegalStateException(message)
        Logger.logError(exception)
        title = context.getString(fallbackString)
    }
    return title
}

/**
 * Unlike the other two shortcuts, this intent names no component. It is an implicit ACTION_SEND of
 * text/plain, with text built from a string resource formatted with the application id.
 */
private fun createShareShortcut(context: Context, resources: AppResources): ShortcutInfoCompat =
    ShortcutInfoCompat.Builder(context, "shareShortcut")
        .setShortLabel(getShortcutTitle(
            context, resources, StringKey.shortcut_title_share,
            "Unable to use CMS string ${getTranslationName(StringKey.shortcut_title_share)} to create ShareShortcut, " +
                    "because it is empty, and empty shortcut titles are not allowed in android. " +
                    "Using default R.string.shortcut_title_share_empty_fallback instead, to avoid crashing. " +
                    "Please review CMS strings and fix this issue there.",
            R.string.shortcut_title_share_empty_fallback
        ))
        .setIcon(context.createIcon(
            R.drawable.shareshortcutbackground,
            R.drawable.shareshortcutforeground
        ))
        .setIntent(Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, context.resources.getString(
                R.string.shortcut_description_share, BuildConfig.APPLICATION_ID
            ))
            type = "text/plain"
        })
        .build()

/**
 * Replaces every dynamic shortcut with these three. They use the same ids as addShortcuts, so
 * labels are refreshed in place.
 */
fun Context.setShortcuts(resources: AppResources) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
        val shortcuts = mutableListOf(
            createShareShortcut(this, resources),
            createExploreShortcut(this, resources),
            createSearchShortcut(this, resources)
        )
        ShortcutManagerCompat.setDynamicShortcuts(this, shortcuts)
    }
}
