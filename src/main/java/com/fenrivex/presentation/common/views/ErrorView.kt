/*
 * Shows one error state at a time through an icon, a title, a message and a retry button that are
 * inflated from a layout. Each show* method sets the icon and texts for one kind of error, sets
 * which parts are visible, and then makes the whole view visible. The setters at the end change
 * one part at a time. All of these calls write to the same four child views, and nothing clears
 * them between calls, so any value a call leaves untouched keeps whatever an earlier call set.
 */
package com.fenrivex.presentation.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.google.android.material.button.MaterialButton
import com.fenrivex.AppContainer
import com.fenrivex.R
import app.core.LocaleManager
import app.strings.StringKey
import app.strings.TranslationNames
import app.util.toVisibleOrInvisible

/**
 * Used to display errors to users.
 */
class ErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {
    /**
     * Every text in the show* methods is looked up through this localizer using a TranslationNames
     * key name. The Int overloads of setButtonText, setMessage and setTitle load Android string
     * resources directly and do not use it.
     */
    private val localizer: LocaleManager = AppContainer.instance.resources
    private val iconView: AppCompatImageView
    private val messageView: AppCompatTextView
    private val retryButton: MaterialButton
    private val titleView: AppCompatTextView

    init {
        // Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
        // so the requireViewById calls below find them. Inflation must come before those calls. The
        // texts set next make a view shown before any show* call read as the no-connectivity
        // error.
        LayoutInflater.from(context).inflate(R.layout.view_error, this, true)
        // requireViewById throws if the inflated layout lacks the id, so a renamed id fails here
        // at construction.
        iconView = requireViewById(R.id.viewError_iconView)
        titleView = requireViewById(R.id.viewError_titleTextView)
        messageView = requireViewById(R.id.viewError_messageTextView)
        retryButton = requireViewById(R.id.viewError_actionButton)

        // default values
        titleView.text = localizer.getString(TranslationNames.getTranslationName(StringKey.error_no_connectivity_view_title))
        messageView.text = localizer.getString(TranslationNames.getTranslationName(StringKey.error_no_connectivity_view_message))
        retryButton.text = localizer.getString(TranslationNames.getTranslationName(StringKey.error_retry_button))
    }

    /**
     * The core-ktx isVisible setter maps false to GONE, so the hidden view takes no space in its
     * parent.
     */
    fun hide() {
        isVisible = false
    }

    fun show() {
        isVisible = true
    }

    fun setRetryVisible(show: Boolean) {
        retryButton.visibility = show.toVisibleOrInvisible()
    }

    /**
     * Sets all three texts again, so calling this after another show* method brings back the look
     * the view had at construction. Each call replaces the click listener that was set before.
     */
    fun showNoConnectivity(onButtonClick: (View) -> Unit) {
        iconView.setImageResource(R.drawable.ic_no_connection)
        titleView.text = localizer.getString(TranslationNames.getTranslationName(StringKey.error_no_connectivity_view_title))
        messageView.text = localizer.getString(TranslationNames.getTranslationName(StringKey.error_no_connectivity_view_message))
        retryButton.text = localizer.getString(TranslationNames.getTranslationName(StringKey.error_retry_button))
        show()
        retryButton.setOnClickListener { onButtonClick(it) }
        setMessageVisible(true)
        setRetryVisible(true)
        show()
    }

    /**
     * Resets the button label to the generic retry text, because an earlier showMaintenance call
     * may have left its own label on the button.
     */
    fun showNoData(onButtonClick: (View) -> Unit) {
        iconView.setImageResource(R.drawable.ic_no_connection)
        titleView.text = localizer.getString(TranslationNames.getTranslationName(StringKey.error_no_data_view_title))
        messageView.text = localizer.getString(TranslationNames.getTranslationName(StringKey.error_no_data_view_message))
        setMessageVisible(true)
        setRetryVisible(true)
        retryButton.text = localizer.getString(TranslationNames.getTranslationName(StringKey.error_retry_button))
        retryButton.setOnClickListener { onButtonClick(it) }
        show()
    }

    /**
     * The message and retry visibility set here stays until setMessageVisible, setRetryVisible or
     * another show* method changes it; showNoSearchResults and showUnavailable show the message
     * but keep retry hidden.
     */
    fun showInvalidSearchTerm() {
        iconView.setImageResource(R.drawable.ic_search)
        titleView.text = localizer.getString(TranslationNames.getTranslationName(StringKey.error_search_invalid_term))
        setMessageVisible(false)
        setRetryVisible(false)
        show()
    }

    /**
     * Uses a maintenance-specific button label. That label stays on the button until
     * showNoConnectivity, showNoData or setButtonText replaces it.
     */
    fun showMaintenance(onButtonClick: (View) -> Unit) {
        iconView.setImageResource(R.drawable.ic_maintenance)
        titleView.text = localizer.getString(TranslationNames.getTranslationName(StringKey.error_maintenance_view_title))
        messageView.text = localizer.getString(TranslationNames.getTranslationName(StringKey.error_maintenance_view_message))
        retryButton.text = localizer.getString(TranslationNames.getTranslationName(StringKey.error_maintenance_retry_button))
        retryButton.setOnClickListener { onButtonClick(it) }
        setMessageVisible(true)
        setRetryVisible(true)
        show()
    }

    fun setMessageVisible(show: Boolean) {
        messageView.visibility = show.toVisibleOrInvisible()
    }

    /**
     * getFormattedString puts term into the title's format string, so each search term gives a
     * different title.
     */
    fun showNoSearchResults(term: String) {
        iconView.setImageResource(R.drawable.ic_search)
        titleView.text = localizer.getFormattedString(
            TranslationNames.getTranslationName(StringKey.error_no_search_results_view_title),
            term
        )
        messageView.text = localizer.getString(TranslationNames.getTranslationName(StringKey.error_no_search_results_view_message))
        setMessageVisible(true)
        setRetryVisible(false)
        show()
    }

    /**
     * The button's label and listener stay as earlier calls left them. Only its visibility
     * changes.
     */
    fun showUnavailable() {
        iconView.setImageResource(R.drawable.ic_no_connection)
        titleView.text = localizer.getString(TranslationNames.getTranslationName(StringKey.error_unavailable_view_title))
        messageView.text = localizer.getString(TranslationNames.getTranslationName(StringKey.error_unavailable_view_message))
        setMessageVisible(true)
        setRetryVisible(false)
        show()
    }

    /**
     * Changes only the label and leaves visibility as it is. The next show* method that sets the
     * label overwrites this.
     */
    fun setButtonText(text: String) {
        retryButton.text = text
    }

    fun setIconSource(iconResourceId: Int) {
        iconView.setImageResource(iconResourceId)
    }

    fun setMessage(message: String) {
        messageView.text = message
    }

    fun setOnRetryButtonClickListener(onClick: (View) -> Unit) {
        retryButton.setOnClickListener { onClick(it) }
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    /**
     * topMarginName is a dimension resource id. getDimension returns pixels, and toInt truncates
     * them, so 16dp at density 1.5 gives 24. The margin changes only when the title's params are
     * ConstraintLayout.LayoutParams. Assigning the params back through setLayoutParams requests a
     * new layout.
     */
    fun setTitleTopMargin(topMarginName: Int) {
        val params = titleView.layoutParams
        if (params is ConstraintLayout.LayoutParams) {
            params.topMargin = context.resources.getDimension(topMarginName).toInt()
        }
        titleView.layoutParams = params
    }

    /**
     * These Int overloads take resource ids and resolve them through Android resources instead of
     * the localizer.
     */
    fun setButtonText(textResourceId: Int) {
        retryButton.setText(textResourceId)
    }

    fun setMessage(messageResourceId: Int) {
        messageView.setText(messageResourceId)
    }

    fun setTitle(titleResourceId: Int) {
        titleView.setText(titleResourceId)
    }
}
