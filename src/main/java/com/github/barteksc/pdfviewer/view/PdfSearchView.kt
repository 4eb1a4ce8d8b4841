/*
 * A search bar inflated from a layout, with a text input, a cancel button, previous and next
 * arrows, a results message, a no-results message and a progress spinner. Callers attach behaviour
 * through the set…Listener methods and then switch states. showProgress leaves only the spinner
 * among the status views, and showResultsMessage shows the arrows and a formatted count.
 * hideSearchViews hides all five status views, and clearSearch also empties the input. setStrings
 * supplies the hint, the no-results text and the results format, and it must run before
 * showResultsMessage reads strings.
 */
package com.github.barteksc.pdfviewer.view

import com.github.barteksc.pdfviewer.R
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.pdfviewer.ui.PdfSearchViewStrings
import app.ui.HideKeyboardOnDoneListener
import app.ui.setFormattedText
import app.ui.setOnTouchClickListener
import com.google.android.material.progressindicator.CircularProgressIndicator

class PdfSearchView(context: Context) : RelativeLayout(context) {

    private lateinit var inputView: AppCompatEditText
    private lateinit var cancelView: ImageView
    private lateinit var prevView: ImageView
    private lateinit var nextView: ImageView
    private lateinit var resultsMessageView: TextView
    private lateinit var noResultsMessageView: TextView
    private lateinit var progressView: CircularProgressIndicator

    /**
     * This is lateinit, so showResultsMessage throws UninitializedPropertyAccessException if
     * setStrings has not been called first.
     */
    private lateinit var strings: PdfSearchViewStrings

    init {
        initViews(context)
    }

    private fun initViews(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) {
        // Inflating with attachToRoot true adds the layout's views as children of this
        // RelativeLayout, which is what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_pdf_search, this, true)
        inputView = findViewById(R.id.search_input)
        cancelView = findViewById(R.id.search_cancel)
        prevView = findViewById(R.id.search_prev)
        nextView = findViewById(R.id.search_next)
        resultsMessageView = findViewById(R.id.search_results_message)
        noResultsMessageView = findViewById(R.id.search_no_results_message)
        progressView = findViewById(R.id.search_progress)
    }

    fun bindEditorAction() {
        inputView.setOnEditorActionListener(HideKeyboardOnDoneListener(editText = inputView))
    }

    fun showProgress() {
        // progressView is the receiver, so the bare isVisible at the end shows the spinner after
        // the other status views are hidden.
        with(progressView) {
            prevView.isGone = true
            nextView.isGone = true
            resultsMessageView.isGone = true
            noResultsMessageView.isGone = true
            isVisible = true
        }
    }

    fun showResultsMessage(
        current: Int,
        size: Int,
    ) {
        // The receiver here is resultsMessageView, so the bare isVisible and setFormattedText act
        // on the message while the spinner and the no-results text are hidden.
        with(resultsMessageView) {
            prevView.isVisible = true
            nextView.isVisible = true
            isVisible = true
            noResultsMessageView.isGone = true
            progressView.isGone = true
            // current and size fill the results format from setStrings, so for example 2 and 7 are
            // the values shown as the position and the total.
            setFormattedText(
                strings.results,
                current,
                size
            )
        }
    }

    fun hideSearchViews() {
        prevView.isGone = true
        nextView.isGone = true
        resultsMessageView.isGone = true
        noResultsMessageView.isGone = true
        progressView.isGone = true
    }

    fun clearSearch() {
        hideSearchViews()
        // On an EditText, setText notifies the registered TextWatchers, so clearing also reaches
        // any callback added through setTextChangedListener.
        inputView.setText(null)
    }

    fun setCancelClickListener(l: View.OnClickListener) {
        cancelView.setOnClickListener(l)
    }

    fun setCancelVisible(show: Boolean) {
        cancelView.isVisible = show
    }

    fun setInputClickListener(l: View.OnClickListener) {
        inputView.setOnTouchClickListener(l)
    }

    fun setNextClickListener(l: View.OnClickListener) {
        nextView.setOnClickListener(l)
    }

    fun setPrevClickListener(l: View.OnClickListener) {
        prevView.setOnClickListener(l)
    }

    /**
     * The hint and the no-results text are applied right away, but the results format is only
     * stored for later showResultsMessage calls.
     */
    internal fun setStrings(strings: PdfSearchViewStrings) {
        with(inputView) {
            hint = strings.hint
        }
        noResultsMessageView.text = strings.noResults
        this.strings = strings
    }

    fun setText(searchTerm: String?) = inputView.setText(searchTerm)

    /**
     * Each call adds another watcher and leaves earlier ones in place, so calling it twice runs
     * both callbacks on every edit.
     */
    fun setTextChangedListener(onTextChanged: (CharSequence?, Int, Int, Int) -> Unit) {
        inputView.addTextChangedListener(TextChangeWatcher(onTextChanged))
    }

    /**
     * Adapts a lambda to TextWatcher. Only onTextChanged is forwarded, with its arguments
     * unchanged, and the before and after hooks do nothing.
     */
    class TextChangeWatcher(
        private val callback: (CharSequence?, Int, Int, Int) -> Unit
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            callback(s, start, before, count)
        }

        override fun afterTextChanged(s: Editable?) {

        }
    }
}
