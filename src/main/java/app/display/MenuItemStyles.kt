/*
 * Styles menu items: setTextColor rebuilds the title as a span colored over its whole length, and
 * styleMenuItem sets the enabled state, icon, icon tint and that text color in one call.
 */
package app.display

import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MenuItem

fun MenuItem.setTextColor(color: Int) {
    SpannableString(title.toString()).also { spanString ->
        spanString.setSpan(ForegroundColorSpan(color), 0, spanString.length, 0)
        title = spanString
    }
}

fun MenuItem.styleMenuItem(
    enable: Boolean,
    iconRes: Int,
    iconColor: Int,
    textColor: Int,
    ) {
    isEnabled = enable
    setIcon(iconRes)
    icon?.setTint(iconColor)
    setTextColor(textColor)
}
