/*
 * Shows a subscription problem as an icon, title, message and optional action button, with every
 * text taken from the app's translated strings. Construction fills in the
 * not-selected-subscription texts and hides the button. Each show method sets the title, message,
 * button state and click listener for one case, then makes the view visible. hide makes it gone
 * again, and the public setters change single parts without touching visibility.
 */
package com.fenrivex.presentation.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.button.MaterialButton
import com.fenrivex.AppContainer
import com.fenrivex.R
import app.strings.StringKey
import app.strings.TranslationNames
import app.util.toVisibleOrInvisible

class SubscriptionView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private val localizer = AppContainer.instance.resources

    private val iconView: AppCompatImageView
    private val titleView: AppCompatTextView
    private val messageView: AppCompatTextView
    private val actionButton: MaterialButton

    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.view_subscription, this, true)

        iconView = rootView.requireViewById(R.id.subscriptionIcon)
        titleView = rootView.requireViewById(R.id.subscriptionTitle)
        messageView = rootView.requireViewById(R.id.subscriptionMessage)
        actionButton = rootView.requireViewById(R.id.subscriptionAction)

        // These default texts stay until one of the show methods replaces them.
        titleView.text = localizer.getString(TranslationNames.nameOf(StringKey.error_not_selected_subscription_title))
        messageView.text = localizer.getString(TranslationNames.nameOf(StringKey.error_not_selected_subscription_message))
        // Starts GONE. setButtonVisible later switches it through toVisibleOrInvisible instead.
        actionButton.visibility = View.GONE
    }

    /**
     * Tablets get the full reactivation title and other devices a shorter key. Returns a
     * translation name, not the text itself.
     */
    private fun getReactivationTitle(isTablet: Boolean) =
        if (isTablet) TranslationNames.nameOf(StringKey.trial_expired_subscription_reactivation_title)
        else TranslationNames.nameOf(StringKey.trial_expired_subscription_reactivation_title_short)

    /**
     * Private, so the view becomes visible only after a show method has filled it in.
     */
    private fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setTitle(titleResId: Int) {
        titleView.setText(titleResId)
    }

    fun setMessage(message: String) {
        messageView.text = message
    }

    fun setMessage(messageResId: Int) {
        messageView.setText(messageResId)
    }

    /**
     * There is no button in this state, and the old listener is cleared so a click handler from a
     * previous case cannot fire.
     */
    fun showTrialExpired(isTablet: Boolean) {
        setTitle(localizer.getString(getReactivationTitle(isTablet)))
        setMessage(localizer.getString(TranslationNames.nameOf(StringKey.trial_expired_subscription_reactivation_message)))
        setButtonVisible(false)
        setOnButtonClickListener(null)

        show()
    }

    fun showNoActiveSubscription() {
        // Same shape as the trial case, but the texts are set directly on the views.
        titleView.text = localizer.getString(TranslationNames.nameOf(StringKey.error_no_active_subscription_title))
        messageView.text = localizer.getString(TranslationNames.nameOf(StringKey.error_no_active_subscription_message))
        setButtonVisible(false)
        setOnButtonClickListener(null)

        show()
    }

    /**
     * Sets the button label before the button is made visible, so it never appears with text left
     * from another case.
     */
    fun showUserBlocked(onButtonClick: (View) -> Unit) {
        titleView.text = localizer.getString(TranslationNames.nameOf(StringKey.error_user_blocked_status_title))
        messageView.text = localizer.getString(TranslationNames.nameOf(StringKey.error_user_blocked_status_message))
        actionButton.text = localizer.getString(TranslationNames.nameOf(StringKey.error_user_blocked_status_button))

        setButtonVisible(true)
        setOnButtonClickListener(onButtonClick)

        show()
    }

    /**
     * Works like showUserBlocked with the canceled web subscription texts. The caller's callback
     * receives the clicked button.
     */
    fun showCanceledWebSubscription(onButtonClick: (View) -> Unit) {
        titleView.text = localizer.getString(TranslationNames.nameOf(StringKey.error_canceled_web_subscription_title))
        messageView.text = localizer.getString(TranslationNames.nameOf(StringKey.error_canceled_web_subscription_message))
        actionButton.text = localizer.getString(TranslationNames.nameOf(StringKey.error_canceled_web_subscription_button))

        setButtonVisible(true)
        setOnButtonClickListener(onButtonClick)

        show()
    }

    fun setButtonVisible(visible: Boolean) {
        actionButton.visibility = visible.toVisibleOrInvisible()
    }

    fun setButtonText(text: String) {
        actionButton.text = text
    }

    fun setButtonText(textRes: Int) {
        actionButton.setText(textRes)
    }

    fun setOnButtonClickListener(onClickListener: ((View) -> Unit)?) {
        // Null removes the listener. Otherwise the Kotlin function is wrapped in a
        // View.OnClickListener.
        actionButton.setOnClickListener(onClickListener?.let { listener -> View.OnClickListener { listener(it) } })
    }
}
