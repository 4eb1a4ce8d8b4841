package com.fenrivex.presentation.common.views

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import com.fenrivex.AppContainer
import com.fenrivex.R
import app.strings.StringKey
import app.strings.TranslationNames
import app.util.AppResources
import app.util.isIndexInBounds
import app.util.makeLastMatchClickable

/**
 * Text view that can switch between two states:
 * - collapsed: shows limited number of lines of text.
 * - expanded: shows whole text.
 */
class ExpandableTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) : AppCompatTextView(context, attrs) {

    private val localizer: AppResources = AppContainer.instance.resources

    /**
     * Full text shown by this view.
     */
    var originalText: CharSequence? = null
        set(value) {
            // Every assignment renders again, collapsed or expanded according to the current
            // state.
            field = value
            applyText()
        }

    /**
     * Max lines used to display text when [State2] is COLLAPSED.
     */
    private var maxLines = 2

    /**
     * Color of the expand link displayed inside the text.
     */
    private var linkColor = ContextCompat.getColor(context, R.color.magazinePartnerNameColor)

    /**
     * Controls expandable text view state.
     */
    private var state: State2 = State2.COLLAPSED

    /**
     * Label of the link used to expand or collapse text.
     */
    private var expandLabel = localizer.getString(EXPAND_DESCRIPTION)

    /**
     * Listens for expandable text view state updates.
     */
    var onTextStateChangedListener: OnTextStateChangedListener? = null

    init {
        readAttributes(context, attrs)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView)
        // Indexes are positions within R.styleable.ExpandableTextView: 0 is the link colour, 1
        // the label and 2 the collapsed line count, which defaults to 2.
        maxLines = typedArray.getInt(2, 2)
        linkColor = typedArray.getColor(
            0,
            ContextCompat.getColor(context, R.color.magazinePartnerNameColor)
        )
        expandLabel =
            typedArray.getString(1) ?: localizer.getString(EXPAND_DESCRIPTION)
        // Reads must come before recycle. The array must not be used after this.
        typedArray.recycle()
    }

    private fun makeClickable(
        text: Spannable,
        match: String,
        onClicked: () -> Unit
    ): SpannableString {
        return text.makeLastMatchClickable(match, linkColor, onClicked)
    }

    private fun applyText() {
        // Reset text to compute line positions.
        text = originalText
        // The layout and lineCount exist only after measure. Truncation therefore runs just before
        // drawing, and the listener fires on every render.
        doOnPreDraw {
            val lastLineEndIndex = computeLineEnd(maxLines)
            // ClickableSpan receives taps only with LinkMovementMethod, and setText needs the
            // SPANNABLE buffer type.
            movementMethod = LinkMovementMethod.getInstance()
            requestLayout()
            setText(buildDisplayText(maxLines, lastLineEndIndex, state), TextView.BufferType.SPANNABLE)
            onTextStateChangedListener?.onTextStateChanged(state)
        }
    }

    private fun buildDisplayText(
        maxLine: Int,
        lastLineEndIndex: Int,
        state: State2
    ): CharSequence? {
        val shortenedText = originalText

        // "… " is 2 chars but 4 UTF-8 bytes, so room is reserved for 2 extra chars. Example:
        // lastLineEndIndex 120 and label "more" give endIndex 112, and 6 chars are appended.
        val labelLength = expandLabel.length + "… ".toByteArray().size

        // leave room for the ellipsis and the label
        val endIndex = lastLineEndIndex - labelLength

        // Truncation happens only when collapsed, when the text has more lines than maxLine and
        // when endIndex lies within the text. Otherwise the full text is shown, with no link.
        return if (state.isCollapsed() && maxLine in 0 until lineCount && shortenedText.isIndexInBounds(endIndex)) {
            appendExpandLink(shortenedText, 0, endIndex)
        } else {
            shortenedText
        }
    }

    /**
     * Returns the index of the last char of the cut-off line, or -1 with no layout. Example:
     * maxLine 2 with 5 lines uses line 1, the second line. A maxLine of lineCount or more uses the
     * last line.
     */
    private fun computeLineEnd(maxLine: Int): Int {
        layout?.let { layout ->
            val lineIndex = if (maxLine == 0) {
                0
            } else {
                (if (maxLine in 1 until lineCount) maxLine else layout.lineCount) - 1
            }
            return layout.getLineEnd(lineIndex) - 1
        }
        return -1
    }

    private fun appendExpandLink(
        initialText: CharSequence?,
        start: Int,
        end: Int
    ): SpannableString {
        // Append ExpandLabel as clickable link
        val spannable = SpannableStringBuilder(initialText, start, end)
            .append("… ")
            .append(expandLabel)

        // Only the last match is made clickable, which is the appended label even if the body
        // contains the same word.
        return makeClickable(spannable, expandLabel) {
            state = state.toggled()
            applyText()
        }
    }

    /**
     * Restores the saved view state.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is SavedState) {
            super.onRestoreInstanceState(state.superState)
            // The state is stored as an ordinal. An ordinal out of range falls back to COLLAPSED.
            this.state = enumValues<State2>().getOrElse(state.state) {
                State2.COLLAPSED
            }

            invalidate()
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * Saves the view state.
     */
    override fun onSaveInstanceState(): Parcelable? {
        // With no super state nothing is saved, so the view restores as COLLAPSED.
        val superState = super.onSaveInstanceState() ?: return null
        val bundle = SavedState(superState)
        bundle.state = state.ordinal
        return bundle
    }

    private class SavedState : View.BaseSavedState {
        var state = State2.COLLAPSED.ordinal

        constructor(superState: Parcelable) : super(superState)
        /**
         * Must read in the same order writeToParcel writes: super state first, then the int.
         */
        private constructor(input: Parcel) : super(input) {
            state = input.readInt()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(state)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel) = SavedState(source)
                override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Expand state of the text.
     */
    enum class State2 {
        /**
         * Reordering these constants changes what saved ordinals restore to.
         */
        COLLAPSED,
        EXPANDED;

        fun toggled(): State2 = when (this) {
            EXPANDED -> COLLAPSED
            else -> EXPANDED
        }

        fun isCollapsed() = this == COLLAPSED
    }

    /**
     * Notifies text view changed [State2].
     */
    fun interface OnTextStateChangedListener {
        fun onTextStateChanged(state: State2)
    }

    companion object {
        private val EXPAND_DESCRIPTION = TranslationNames.getTranslationName(StringKey.magazine_expand_description_text)

    }
}
