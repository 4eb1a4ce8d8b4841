/*
 * A vertical chart entry that inflates view_chart_item into itself. The card and cover image stay
 * public so callers can load the image and handle card clicks themselves. The badge, the texts and
 * the click on the publication name are set through the methods here, and each writes straight to
 * its view.
 */
package com.fenrivex.presentation.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.card.MaterialCardView
import com.fenrivex.R

/**
 * One chart entry: the cover card with its image and badge, the publication name and the title.
 */
class ChartItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val chartCardView: MaterialCardView
    val chartImageView: AppCompatImageView
    private val badgeView: View
    private val publicationNameView: AppCompatTextView
    private val titleView: AppCompatTextView

    init {
        // Set before inflating, so the layout's children stack vertically inside this
        // LinearLayout.
        orientation = VERTICAL
        val rootView = LayoutInflater.from(context).inflate(R.layout.view_chart_item, this, true)
        chartCardView = rootView.requireViewById(R.id.chartCardView)
        chartImageView = rootView.requireViewById(R.id.chartImageView)
        badgeView = rootView.requireViewById(R.id.chartBadgeView)
        publicationNameView = rootView.requireViewById(R.id.chartPublicationName)
        titleView = rootView.requireViewById(R.id.chartTitle)
    }

    fun setPublicationName(name: String) {
        publicationNameView.text = name
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setBadge(hasBadge: Boolean) {
        // GONE rather than INVISIBLE, so an entry without a badge leaves no empty space for it.
        badgeView.visibility = if (hasBadge) View.VISIBLE else View.GONE
    }

    /**
     * Only the publication name gets a click action here; a later call replaces the earlier one.
     */
    fun setPublicationNameOnClickListener(onClick: () -> Unit) {
        publicationNameView.setOnClickListener { onClick() }
    }
}
