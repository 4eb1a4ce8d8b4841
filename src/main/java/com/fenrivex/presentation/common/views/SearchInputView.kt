/*
 * Wraps an inflated search layout of text field, search icon, action icon and progress view, and
 * exposes the field through setters and listener hooks. Construction sets a translated default
 * hint, which a fieldHint style attribute may then replace. Callers switch between the progress
 * view and the action icon with showIconHidingProgress, showIconWithClick and hideIconWithClick,
 * and turn editing off and on with makeReadOnly and enableInput.
 */
package com.fenrivex.presentation.common.views

import android.content.Context
import android.content.res.TypedArray
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.fenrivex.AppContainer
import com.fenrivex.R
import app.strings.StringKey
import app.strings.TranslationNames

class SearchInputView(
    context: Context,
    attrs: AttributeSet,
) : FrameLayout(context, attrs) {

    private val localizer = AppContainer.instance.resources

    private val searchEditText: ExtendedTextInputEditText
    private val searchIcon: AppCompatImageView // currently only used to be initialized. If required, also add some functions to change the icon.
    private val actionIcon: AppCompatImageView
    private val progressView: ProgressCompatView

    /**
     * Inflation attaches the layout to this FrameLayout, so the children are looked up under it.
     * requireViewById throws if an id is missing.
     */
    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.view_search_input, this, true)

        searchEditText = rootView.requireViewById(R.id.searchEditText)
        searchIcon = rootView.requireViewById(R.id.searchIcon)
        actionIcon = rootView.requireViewById(R.id.searchActionIcon)
        progressView = rootView.requireViewById(R.id.searchProgressView)

        // Set before the styled attributes are read, so a fieldHint from XML wins over this
        // default.
        searchEditText.hint = localizer.getString(TranslationNames.nameOf(StringKey.search_title))

        // initialize attributes using styled resources
        readStyledAttributes(context, attrs, 0)
    }

    private fun setHintFromStyle(typedArray: TypedArray) {
        typedArray.getString(R.styleable.SearchInputView_fieldHint)?.let { hint ->
            searchEditText.hint = hint
        }
    }

    private fun readStyledAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // No default style resource is used. With null attrs no TypedArray is obtained and nothing
        // is recycled.
        val typedArray = attrs?.let { context.obtainStyledAttributes(it, R.styleable.SearchInputView, defStyleAttr, 0) }
        typedArray?.let(::setHintFromStyle)
        typedArray?.recycle()
    }

    /**
     * Sets both flags to the same value so that touch focus and key focus match.
     */
    private fun setFocusability(isFocusable: Boolean) {
        searchEditText.isFocusable = isFocusable
        searchEditText.isFocusableInTouchMode = isFocusable
    }

    /**
     * Each call registers a new TextWatcher that forwards to whichever callbacks are non-null. No
     * handle is returned, so the watcher cannot be removed here.
     */
    fun addTextWatcher(
        afterTextChanged: ((Editable?) -> Unit)? = null,
        beforeTextChanged: ((CharSequence?, start: Int, count: Int, after: Int) -> Unit)? = null,
        onTextChange: ((CharSequence?, start: Int, before: Int, count: Int) -> Unit)? = null,
    ) =
        searchEditText.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    afterTextChanged?.invoke(s)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    beforeTextChanged?.invoke(s, start, count, after)
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    onTextChange?.invoke(s, start, before, count)
                }
            }
        )


    fun requestInputFocus(): Boolean =
        searchEditText.requestFocus()

    /**
     * Hides the progress view first, then shows the cross icon wired to onIconClick. A null
     * callback gives a listener that does nothing.
     */
    fun showIconWithClick(onIconClick: (() -> Unit)?) {
        showIconHidingProgress()
        actionIcon.visibility = VISIBLE
        actionIcon.setImageResource(R.drawable.ic_cross)
        actionIcon.setOnClickListener { onIconClick?.invoke() }
    }

    /**
     * The icon is hidden but still gets the search image and a listener, so showIconHidingProgress
     * later shows it already wired.
     */
    fun hideIconWithClick(onIconClick: (() -> Unit)?) {
        actionIcon.visibility = GONE
        actionIcon.setImageResource(R.drawable.ic_search)
        actionIcon.setOnClickListener { onIconClick?.invoke() }
    }

    /**
     * Clicks go to the text field, not to this frame.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        searchEditText.setOnClickListener(listener)
    }

    /**
     * Only IME_ACTION_DONE is consumed. Any other action returns false so the field's default
     * handling runs.
     */
    fun setOnDoneEditorActionListener(onAction: (Int) -> Unit) {
        searchEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onAction(actionId)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    fun setOnSearchInputFocusChanged(action: (View, Boolean) -> Unit) {
        searchEditText.onFocusChangeListener = OnFocusChangeListener { view: View, hasFocus: Boolean ->
            action(view, hasFocus)
        }
    }

    /**
     * ExtendedTextInputEditText calls this on the back key's up event, and it consumes back key
     * presses while a listener is set.
     */
    fun setOnKeyboardBackClick(action: () -> Unit) {
        searchEditText.setKeyboardBackListener(ClickActionListener(action))
    }

    fun setText(text: String?) {
        searchEditText.setText(text)
        // Moves the cursor to the end of the new text. For null text the selection stays where
        // setText leaves it.
        text?.length?.let(searchEditText::setSelection)
    }

    fun setSearchHint(hint: String) {
        searchEditText.hint = hint
    }

    fun makeReadOnly() {
        setFocusability(false)
        // TYPE_NULL keeps the soft keyboard from editing the field, alongside the focus change.
        searchEditText.inputType = InputType.TYPE_NULL
    }

    fun enableInput() {
        setFocusability(true)
        searchEditText.inputType = InputType.TYPE_CLASS_TEXT
    }

    fun getText() =
        searchEditText.text.toString()

    fun showIconHidingProgress() {
        progressView.visibility = GONE
        actionIcon.visibility = VISIBLE
    }
}
