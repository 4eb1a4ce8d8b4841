/*
 * Binds a banner entry with a title, subtitle and optional action button, and the whole banner
 * reports taps through the item callback.
 */
package app.ui.holder

import actions.BaseContentViewHolder
import actions.ContentActionsHandler
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isGone
import com.fenrivex.R
import app.image.ImageLoader
import app.util.AppResources
import app.viewdata.BannerViewData
import app.viewdata.ContentItem
import app.viewdata.ViewData

/**
 * The banner has no nested child list, so the child hooks from the base holder are left as no-ops.
 */
class TitleButtonViewHolder(
    itemView: View,
    private val imageLoader: ImageLoader,
    private val appResources: AppResources,
) : BaseItemViewHolder(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.banner_title)
    private val subtitleView: TextView = itemView.findViewById(R.id.banner_subtitle)
    private val actionButton: Button = itemView.findViewById(R.id.action_button)

    companion object {}

    override fun setOnChildActionClicked(onChildActionClicked: ((BaseContentViewHolder, ContentItem) -> Unit)?) {
    }

    override fun setOnChildClicked(onChildClicked: ((ContentItem) -> Unit)?) {
    }

    override fun setChildContentActionsHandler(childContentActionsHandler: ContentActionsHandler?) {
    }

    override fun bind(item: ViewData, onItemClicked: ((ViewData) -> Unit)?) {
        item as BannerViewData

        titleView.text = item.title
        subtitleView.text = item.subtitle

        // Text is only assigned when it is non-null. When it is null, the button may keep an old
        // label, but the next step hides it anyway.
        if (item.buttonText != null) {
            actionButton.text = item.buttonText
        }



        // Both null and blank text hide the button. The click listener below is still set in
        // either case.
        actionButton.isGone = item.buttonText.isNullOrBlank()

        actionButton.setOnClickListener {
            onItemClicked?.invoke(item)
        }
    }

}
