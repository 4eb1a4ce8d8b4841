/*
 * A banner that inflates view_banner into itself and offers setters for its message, its two
 * button labels and their click actions. Each setter writes straight to its view, so the calls can
 * come in any order.
 */
package com.fenrivex.presentation.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.button.MaterialButton
import com.fenrivex.R

/**
 * A banner with a message and two buttons, a primary and a secondary one.
 */
class BannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val messageView: AppCompatTextView
    private val primaryButton: MaterialButton
    private val secondaryButton: MaterialButton

    init {
        // Attached to this view, so the lookups below search the banner's own children.
        val rootView = LayoutInflater.from(context).inflate(R.layout.view_banner, this, true)
        messageView = rootView.requireViewById(R.id.bannerMessage)
        primaryButton = rootView.requireViewById(R.id.bannerPrimaryButton)
        secondaryButton = rootView.requireViewById(R.id.bannerSecondaryButton)
    }

    fun setMessage(message: String) {
        messageView.text = message
    }

    fun setPrimaryButtonText(text: String) {
        primaryButton.text = text
    }

    fun setSecondaryButtonText(text: String) {
        secondaryButton.text = text
    }

    /**
     * Each call replaces the earlier listener on that button, and only the latest action runs.
     */
    fun setPrimaryButtonClickListener(onClick: () -> Unit) {
        primaryButton.setOnClickListener { onClick() }
    }

    /**
     * Same as the primary button: a second call replaces the first action.
     */
    fun setSecondaryButtonClickListener(onClick: () -> Unit) {
        secondaryButton.setOnClickListener { onClick() }
    }
}
