package app.util

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.MenuRes
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.view.SupportMenuInflater
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.core.text.toSpannable
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.view.doOnPreDraw
import androidx.core.widget.NestedScrollView
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager

import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.model.common.data.CoverImage

import app.R
import app.core.BuildFlags
import app.logging.Logger
import app.ui.scaleForDensity

import java.util.Locale
import kotlin.math.min

fun ActionMenuView.inflateMenu(@MenuRes menuId: Int) {
    SupportMenuInflater(context).inflate(menuId, menu)
}

fun Context.inflateView(
    @LayoutRes resource: Int,
    root: ViewGroup?,
    attachToRoot: Boolean
): View {
    val inflater = LayoutInflater.from(this)
    return inflater.inflate(resource, root, attachToRoot)
}

fun String.highlightTerm(
    term: String,
    @ColorInt highlightColor: Int
): SpannableString {
    val spannable = SpannableString(this)

    // Highlighting is best effort; failures are only logged
    try {
        // The search ignores case because both the term and the text are lowercased with the
        // default locale. LITERAL makes regex characters in the term match as plain text. The
        // ranges come from the lowercased copy but are applied to the original text, and any
        // exception this causes is caught below.
        val matches = Regex(
            term.lowercase(Locale.getDefault()),
            RegexOption.LITERAL
        ).findAll(this.lowercase(Locale.getDefault())).map { it.range }
        for (match in matches) {
            spannable.setSpan(
                ForegroundColorSpan(highlightColor),
                match.first,
                match.last + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    } catch (e: Exception) {
        Logger.e("Fails to highlight term with error: $e")
    }


    return spannable
}

fun Fragment.hideKeyboardFromFragment() {
    // This only acts when a view inside the fragment has focus. It hides the keyboard first and
    // then clears that focus.
    val view = this.view?.findFocus() ?: return
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    imm?.hideSoftInputFromWindow(view.windowToken, 0)
    view.clearFocus()
}

fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    imm?.hideSoftInputFromWindow(windowToken, 0)
    clearFocus()
}

fun Bundle?.getLongOrDefault(key: String, defaultValue: Long?): Long? {
    // The default is returned for a null bundle or a missing key. It is not used when the key is
    // present.
    return if (this != null && containsKey(key)) getLong(key) else defaultValue
}

fun Bundle?.getIntOrDefault(key: String, defaultValue: Int?): Int? {
    return if (this != null && containsKey(key)) getInt(key) else defaultValue
}

@ColorInt
internal fun Context.getColorCompat(@ColorRes color: Int) = ContextCompat.getColor(this, color)

internal infix fun Context.getDrawableCompat(@DrawableRes drawable: Int): Drawable? =
    ContextCompat.getDrawable(this, drawable)

fun areBundlesEqual(one: Bundle?, two: Bundle?): Boolean {
    // This returns false when either argument is null, even when both are null.
    if (one == null || two == null) {
        return false
    }

    if (one.size() != two.size()) {
        return false
    }

    // Because the sizes already match, a key found in only one bundle causes a false result below.
    val setOne = mutableSetOf<String>()
    setOne.addAll(one.keySet())
    setOne.addAll(two.keySet())

    for (key in setOne) {
        if (!one.containsKey(key) || !two.containsKey(key)) {
            return false
        }
        val valueOne = one.get(key)
        val valueTwo = two.get(key)
        // Nested bundles are compared by recursion. All other values are compared with equals.
        if (valueOne is Bundle && valueTwo is Bundle) {
            if (!areBundlesEqual(valueOne, valueTwo)) {
                return false
            }
        } else if (valueOne == null && valueTwo != null) {
            return  false
        } else if (valueOne != valueTwo) {
            return false
        }
    }

    return true
}

fun Window.setSecureFlag() {
    // Both secure-flag helpers do nothing unless BuildFlags.isProdOrStaging is true.
    if (BuildFlags.isProdOrStaging) {
        setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
    }
}

fun Window.clearSecureFlag() {
    if (BuildFlags.isProdOrStaging) {
        clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}

fun Context.getLanguageCode(): String =
    ConfigurationCompat.getLocales(resources.configuration)[0]?.language ?: "en"

fun View.setEnabledRecursive(enable: Boolean) {
    isEnabled = enable
    if (this is ViewGroup) {
        // This goes depth-first, so every descendant gets the same enabled state.
        for (child in this.children) {
            child.setEnabledRecursive(enable)
        }
    }
}

fun Context.createStyledChip(isOutlined: Boolean): Chip {
    val theme = if (isOutlined) {
        R.style.Widget_Recipe_Chip_Outlined
    } else {
        R.style.Widget_Recipe_Chip_Entry
    }

    return Chip(ContextThemeWrapper(this, theme))
}

fun Context.createChip(
    text: String,
    color: String? = null,
    isOutlined: Boolean = false,
    ensureMinTouchTargetSize: Boolean = true
): Chip {
    // The Entry style is used only when there is no colour and no outline. A colour always selects
    // the Outlined style.
    val style = if (color == null && !isOutlined) {
        R.style.Widget_Recipe_Chip_Entry
    } else {
        R.style.Widget_Recipe_Chip_Outlined
    }

    return Chip(ContextThemeWrapper(this, style)).apply {
        setText(text)
        setEnsureMinTouchTargetSize(ensureMinTouchTargetSize)
        if (color != null) {
            // A colour string that cannot be parsed falls back to the divider colour.
            setChipStrokeColorSafe(color, R.color.colorDivider)
        } else if (isOutlined) {
            setChipStrokeColorResource(R.color.colorDivider)
        }
    }
}

fun Chip.setChipTitleAndColor(title: String, color: String?): Chip {
    this.text = title
    if (color != null) {
        this.setChipStrokeColorSafe(color, R.color.colorDivider)
    }
    return this
}

inline val EditText.textString: String
    get() = text.toString()

fun CharSequence?.isIndexInBounds(index: Int): Boolean {
    // A null sequence and a negative index both return false.
    return this != null && index >= 0 && index < this.length
}

fun Fragment.showKeyboard() {
    val inputMethodManager =
        context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    inputMethodManager?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1)
}

fun Snackbar.showSnackbar(isCentered: Boolean) = if (isCentered) this.centerSnackbarText()
    .show() else this.show()

fun Snackbar.centerSnackbarText() = this.apply {
    val tv = view.findViewById<View>(com.google.android.material.R.id.snackbar_text) as AppCompatTextView
    tv.textAlignment = View.TEXT_ALIGNMENT_CENTER
}

fun Int.dpToPixels(): Int = scaleForDensity()

/**
 * false gives INVISIBLE, so the view keeps its layout space.
 */
fun Boolean.toVisibleOrInvisible() = if (this) View.VISIBLE else View.INVISIBLE

/**
 * This is the reverse of booleanToVisibility: true gives GONE and false gives VISIBLE.
 */
fun Boolean.toGoneVisibility(): Int = if (this) View.GONE else View.VISIBLE

fun View.animateVisibility(isVisible: Boolean, parent: ViewGroup) {
    val autoTransition = AutoTransition().apply {
        duration = 200
        addTarget(this@animateVisibility)
    }
    // The delayed transition must start before the visibility change, so that it records the start
    // state. Only this view is animated.
    TransitionManager.beginDelayedTransition(parent, autoTransition)
    // true gives VISIBLE and false gives GONE.
    this.visibility = isVisible.booleanToVisibility()
}

fun Boolean.booleanToVisibility(): Int = if (this) View.VISIBLE else View.GONE
fun Boolean.booleanToInt(): Int = if (this) 1 else 0

fun Chip.setChipStrokeColorSafe(colorCode: String, @ColorRes defaultColor: Int) =
    try {
        // Color.parseColor throws IllegalArgumentException for an unknown format, and in that case
        // the default resource colour is used. The other Safe setters follow the same rule.
        this.chipStrokeColor = ColorStateList.valueOf(Color.parseColor(colorCode))
    } catch (e: Exception) {
        this.setChipStrokeColorResource(defaultColor)
    }

fun TextView.setTextColorSafe(colorCode: String, @ColorRes defaultColor: Int) =
    try {
        this.setTextColor(Color.parseColor(colorCode))
    } catch (e: Exception) {
        this.setTextColor(ContextCompat.getColor(context, defaultColor))
    }

fun MaterialButton.setIconTintSafe(colorCode: String, @ColorRes defaultColor: Int) =
    try {
        this.iconTint = ColorStateList.valueOf(Color.parseColor(colorCode))
    } catch (e: Exception) {
        this.setIconTintResource(defaultColor)
    }

fun View.setBackgroundColorSafe(colorCode: String, @ColorRes defaultColor: Int) =
    try {
        this.setBackgroundColor(Color.parseColor(colorCode))
    } catch (e: Exception) {
        this.setBackgroundColor(ContextCompat.getColor(this.context, defaultColor))
    }

fun View.setTopPadding(topPadding: Int) =
    this.setPadding(this.paddingLeft, topPadding, this.paddingRight, this.paddingBottom)

fun View.setBottomPadding(bottomPadding: Int) =
    this.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, bottomPadding)

fun View.setElevationCompat(value: Float) = ViewCompat.setElevation(this, value)

fun NestedScrollView.scrollToTop(duration: Long) {
    ObjectAnimator.ofInt(this, "scrollY", 0).setDuration(duration).start()
}

fun NestedScrollView.scrollToViewBottom(targetView: View, duration: Long) {
    ObjectAnimator.ofInt(this, "scrollY", targetView.bottom)
        .setDuration(duration).start()
}

fun NestedScrollView.scrollToView(targetView: View, duration: Long) {
    // The view's top is relative to its parent, so the scroll offset is only right when that
    // parent is the scrolled content.
    ObjectAnimator.ofInt(this, "scrollY", targetView.top).setDuration(duration).start()
}

fun View.enableFocus() {
    isFocusable = true
    isFocusableInTouchMode = true
}

fun View.disableFocus() {
    // Focus is cleared while the view is still focusable, before focusability is turned off.
    clearFocus()
    isFocusable = false
    isFocusableInTouchMode = false
}

/**
 * Update a view's height so that it matches the cover image's dimensions.
 */
fun View.fitToCoverImage(cover: CoverImage) {
    // This waits for pre-draw so that width holds the laid-out size. It does nothing when either
    // cover dimension is not positive.
    doOnPreDraw {
        if (cover.width > 0 && cover.height > 0) {
            val maxWidth = this.width.toFloat()

            val imageWidth = cover.width.toFloat()
            val imageHeight = cover.height.toFloat()

            this.layoutParams = this.layoutParams.apply {
                this.setHeightByAspect(maxWidth, imageWidth, imageHeight)
            }
        }
    }
}

fun ViewGroup.LayoutParams.setHeightByAspect(maxWidth: Float, imageWidth: Float, imageHeight: Float): ViewGroup.LayoutParams {
    // The width is kept and the height is scaled by the image ratio. With maxWidth 360 and an
    // image of 1200x1600, the height is 480. The caller must pass imageWidth > 0.
    this.height = (imageHeight * (maxWidth / imageWidth)).toInt()
    return this
}

fun Activity.setStatusBarColorCompat(@ColorRes color: Int) {
    // Without this flag the window ignores statusBarColor.
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = getColorCompat(color)
}

fun RadioButton.setRadioButtonTint(@ColorInt color: Int, buttonTintList: ColorStateList) {
    setTextColor(ColorStateList.valueOf(color))
    setButtonTintList(buttonTintList)
}

// Converts the drawable to a bitmap, reusing the bitmap of a BitmapDrawable when it has one
fun Drawable.toBitmap(): Bitmap {
    // A BitmapDrawable returns its own bitmap, so changes to the result also show in the drawable.
    if (this is BitmapDrawable) {
        if (this.bitmap != null) {
            return this.bitmap
        }
    }

    val bitmap: Bitmap = if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) // 1x1 bitmap for drawables without an intrinsic size
    } else {
        Bitmap.createBitmap(
            intrinsicWidth,
            intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
    }

    val canvas = Canvas(bitmap)
    // This sets the drawable's bounds to the bitmap size, and those bounds stay on the drawable
    // after the call.
    setBounds(0, 0, canvas.width, canvas.height)
    draw(canvas)

    return bitmap
}

/**
 * Fit the "size" of the view (width and height) so that it aligns with the bounds.
 */
fun ViewGroup.LayoutParams.fitSizeToBounds(maxWidth: Float, maxHeight: Float, imageWidth: Float, imageHeight: Float): ViewGroup.LayoutParams {
    // A non-positive image side falls back to the bound, so that axis gets a factor of 1.
    val finalImageWidth = if (imageWidth <= 0f) maxWidth else imageWidth
    val finalImageHeight = if (imageHeight <= 0f) maxHeight else imageHeight

    // The smaller factor scales both sides, which keeps the aspect ratio inside the bounds. For
    // bounds 300x200 and an image of 600x200, the factors are 0.5 and 1.0, giving a size of
    // 300x100.
    val xFactor = maxWidth / finalImageWidth
    val yFactor = maxHeight / finalImageHeight
    val factor = min(xFactor, yFactor)

    this.width = (finalImageWidth.times(factor)).toInt()
    this.height = (finalImageHeight.times(factor)).toInt()
    return this
}

/**
 * Sets the view's outline provider to [ViewOutlineProvider.BOUNDS].
 */
fun View.setBoundsOutline() {
    this.outlineProvider = ViewOutlineProvider.BOUNDS
}

/**
 * Extension function to make clickable span of text for every match.
 * In the TextView that you wish to use this function, you may ensure the movement method is
 * set before making matches clickable.
 * Call to make function to parent TextView with function as parameter with SpannableString
 * type implementation, then set the  textView's text to returned value.
 * @param clickableText the text to be clickable
 * @param clickableTextColor the color of the clickable text
 * @param clickListener The onclick event listener to be called
 */
fun Spannable.makeAllMatchesClickable(clickableText: String, @ColorInt clickableTextColor: Int, clickListener: () -> Unit): SpannableString {
    val matches =
        Regex(clickableText, RegexOption.LITERAL).findAll(this).map { it.range }
    val spannableString = SpannableString(this)

    val clickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            clickListener.invoke()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = clickableTextColor
            ds.isUnderlineText = false
        }
    }
    for (match in matches) {
        spannableString.setSpan(
            clickableSpan,
            match.first,
            match.last + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    return spannableString
}

/**
 * Extension function to make clickable span of text for last matching string.
 * Call to make function to parent TextView with function as parameter with SpannableString
 * type implementation, then set the  textView's text to returned value.
 * @param clickableText the text to be clickable
 * @param clickableTextColor the color of the clickable text
 * @param clickListener The onclick event listener to be called
 */
fun Spannable.makeLastMatchClickable(clickableText: String, @ColorInt clickableTextColor: Int, clickListener: () -> Unit): SpannableString {
    // clickableText is matched as literal text. findAll is lazy, so count() and each last() call
    // run the search again.
    val matches =
        Regex(clickableText, RegexOption.LITERAL).findAll(this).map { it.range }
    val spannableString = SpannableString(this)
    val clickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            clickListener.invoke()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = clickableTextColor
            ds.isUnderlineText = false
        }
    }
    // A span is set only when there is at least one match. It covers the last match, with the end
    // made exclusive by adding 1.
    if (matches.count()!=0)
    spannableString.setSpan(
        clickableSpan,
        matches.last().first,
        matches.last().last + 1,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return spannableString
}

/**
 * Extension function to set bold for last sentence in intro
 * @return the bolded string in the format of SpannableString.
 */
fun String.boldLastSentence(): SpannableString {
    val matches =
        Regex("([.!?])\\s").findAll(this).map { it.range }
    val spannableString = SpannableString(this)
    // Bolding needs at least one sentence end followed by whitespace that is not at the very end
    // of the string. For "Hi. Go!" the last match is 2..3, so the span covers indices 3 to 7, end
    // exclusive.
    if (this.isNotEmpty() && matches.count() > 0 && matches.last().last < this.lastIndex) {
        spannableString.setSpan(
            StyleSpan(Typeface.BOLD),
            matches.last().last,
            this.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    return spannableString
}


/**
 * Extension function to make clickable span of text for every match in the TextView's text.
 * Sets the movement method, then sets the TextView's text to the clickable SpannableString.
 * @param clickableText the text to be clickable
 * @param clickableTextColor the color of the clickable text
 * @param clickListener The onclick event listener to be called.
 */
fun TextView.setClickableText(
    clickableText: String,
    @ColorInt clickableTextColor: Int,
    clickListener: () -> Unit
) {
    // needed so the clickable spans receive clicks
    this.movementMethod = LinkMovementMethod.getInstance()
    this.text = this.text.toSpannable().makeAllMatchesClickable(
        clickableText,
        clickableTextColor,
        clickListener
    )
}

fun TextView.setTextAppearanceCompat(@StyleRes textAppearance: Int) {
    TextViewCompat.setTextAppearance(this, textAppearance)
}

/**
 *
 * Extension function to make clickable span of text for every match.
 * In the TextView that you wish to use this function, you may ensure the movement method is set before making matches
 * clickable.
 * Call to make function to parent TextView with function as parameter with SpannableString
 * type implementation, then set the  textView's text to returned value.
 * @param clickableText the text to be clickable
 * @param clickableTextColor the color of the clickable text
 * @param clickListener The onclick event listener to be called
 */
fun String.makeAllStringMatchesClickable(
    clickableText: String,
    @ColorInt clickableTextColor: Int,
    clickListener: () -> Unit
): SpannableString {
    val contentText: String = this
    val matches =
        Regex(clickableText, RegexOption.LITERAL).findAll(contentText).map { it.range }
    val spannableString = SpannableString(contentText)

    val clickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            clickListener.invoke()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = clickableTextColor
            ds.isUnderlineText = false
        }
    }
    for (match in matches) {
        spannableString.setSpan(
            clickableSpan,
            match.first,
            match.last + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    return spannableString
}

/**
 * Set TextView text strings considered as clickable text.
 *
 * Sets the movement method, then makes every match in the TextView's plain text clickable
 * with [String.makeAllStringMatchesClickable] and sets the result as the TextView's text.
 *
 * @param clickableText : the text to the clickable part of the original text
 * @param clickableTextColor : the color of the clickable text
 * @param clickListener : The onclick event listener to be called
 */
fun TextView.setClickableTextFromString(
    clickableText: String,
    @ColorInt clickableTextColor: Int,
    clickListener: () -> Unit
) {
    this.movementMethod = LinkMovementMethod.getInstance()

    //make String Matches Clickable
    this.text = this.text.toString().makeAllStringMatchesClickable(
        clickableText,
        clickableTextColor,
        clickListener
    )
}

fun Context.openInBrowser(url: String, clearFromRecent: Boolean = true) {
    // This selector only matches apps in the browser category. If none resolves, a chooser is
    // started instead.
    val browserIntent = Intent.makeMainSelectorActivity(
        Intent.ACTION_MAIN,
        Intent.CATEGORY_APP_BROWSER
    )
    browserIntent.data = Uri.parse(url)
    // NEW_TASK lets a non-Activity context start the browser.
    browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    if (clearFromRecent) {
        browserIntent.flags = browserIntent.flags or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
    }

    if (browserIntent.resolveActivity(this.packageManager) != null) {
        this.startActivity(browserIntent)
    } else {
        val chooser = Intent.createChooser(browserIntent, null)
        this.startActivity(chooser)
    }
}

fun Context.openUrlInViewer(url: String , clearFromRecent: Boolean = true) {
    val viewerIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    viewerIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    if ( clearFromRecent ){
        viewerIntent.flags = viewerIntent.flags or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
    }
    // There is no resolve check here. If no app handles the URL, startActivity throws
    // ActivityNotFoundException to the caller.
    this.startActivity(viewerIntent)
}

fun String.setupBoldColoredClickableSpan(@ColorInt color: Int): SpannableString {
    val spannableString = SpannableString(Html.fromHtml(this))
    // The span query range uses the length of the raw HTML string, not the length of the parsed
    // text.
    spannableString.getSpans(0, this.lastIndex, StyleSpan::class.java)
        .replaceBoldSpans(spannableString, color)
    return spannableString
}

fun Array<StyleSpan>.replaceBoldSpans(
    spannable: SpannableString,
    @ColorInt color: Int
) {
    for (span in this) {
        // Only italic spans are replaced, each by a bold span plus a colour span over the same
        // range. All other style spans are kept unchanged.
        if (span.style == Typeface.ITALIC) {
            // replace the italic span with a bold, colored span
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                spannable.getSpanStart(span),
                spannable.getSpanEnd(span),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                ForegroundColorSpan(color),
                spannable.getSpanStart(span),
                spannable.getSpanEnd(span),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Remove the italic span only after the two replacement spans are set, because
            // getSpanStart and getSpanEnd return -1 once a span is detached.
            spannable.removeSpan(span)
        }
    }
}
