/*
 * Shows a mixed RecyclerView list of section headers, document cover cards, rubric and topic chip
 * rows, and empty-state messages, all held in one mutable item list. The class of each item picks
 * its view type, and that type decides both which holder onCreateViewHolder builds and which bind
 * method onBindViewHolder calls. Document cards are sized from the parent width and the span
 * count, and their cover loads once the view is about to draw. The action toggle button and the
 * dropdown popup come from the ContentActionsHandler set through onContentActionsHandlerChanged.
 * Click callbacks are stored through the on… setters, and most of them are read only when a click
 * happens.
 */
package com.fenrivex.presentation.documentList

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.ListPopupWindow
import androidx.cardview.widget.CardView
import androidx.core.view.doOnPreDraw
import androidx.core.view.marginEnd
import androidx.core.view.marginStart
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.list.DropdownArrayAdapter
import app.list.DropdownItem
import app.list.EmptyItemViewData
import app.list.HeaderItemViewData
import app.list.ListItem
import app.util.createChip
import app.util.dpToPixels
import app.util.fitSizeToBounds
import app.util.inflateView
import app.util.toGoneVisibility
import actions.ContentActionsHandler
import app.viewdata.ContentItem
import app.viewdata.DocumentListItemViewData
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.fenrivex.AppContainer
import com.fenrivex.R
import com.fenrivex.model.common.data.CoverImage
import com.fenrivex.model.common.data.Rubric
import com.fenrivex.model.common.data.Topic
import app.image.ImageLoader
import magazine.RubricItemViewData
import magazine.TopicItemViewData

/**
 * spanCount divides the parent's inner width between cards, and hasTitleAndActions decides for
 * every document row whether the title, the menu button and the popup are shown; imageLoader
 * defaults to the one from AppContainer.
 */
class DocumentListAdapter(
    magazineDocuments: List<ListItem>,
    private val spanCount: Int,
    private val hasTitleAndActions: Boolean,
    private val imageLoader: ImageLoader = AppContainer.instance.imageLoader,
) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * A copy of the given list, so replace, append and remove never change the caller's list.
     */
    private val items = ArrayList(magazineDocuments)
    /**
     * These callbacks are null until the matching on… setter is called, and every call site uses
     * ?.invoke, so a click with no listener set does nothing.
     */
    private var documentClickListener: ((DocumentListItemViewData) -> Unit)? = null
    private var rubricClickListener: ((Rubric) -> Unit)? = null
    private var topicClickListener: ((Topic) -> Unit)? = null
    private var contentActionsHandler: ContentActionsHandler? = null
    private var actionButtonClickListener: ((DocumentViewHolder, ContentItem) -> Unit)? = null

    /**
     * Any view type that is not header, chip or empty falls through to a document holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            ITEM_TYPE_HEADER -> {
                val view = parent.context.inflateView(R.layout.list_item_section_header, parent, false)
                HeaderViewHolder(view)
            }
            ITEM_TYPE_RUBRIC,
            ITEM_TYPE_TOPIC -> {
                val view = parent.context.inflateView(R.layout.list_item_chip_group, parent, false)
                ChipViewHolder(view)
            }
            ITEM_TYPE_EMPTY -> {
                val view = parent.context.inflateView(R.layout.list_item_empty, parent, false)
                EmptyViewHolder(view)
            }
            else -> {
                val view = parent.context.inflateView(R.layout.list_item_document, parent, false)
                // The parent's measured width and paddings are captured once per holder, so
                // measureCard uses these values and does not read the parent again on each bind.
                DocumentViewHolder(
                    view,
                    parentWidth = parent.measuredWidth,
                    horizontalPaddings = parent.paddingStart + parent.paddingEnd,
                )
            }
        }
    }

    override fun getItemCount(): Int =
        items.size

    @SuppressLint("NotifyDataSetChanged")
    fun replaceItems(newItems: List<ListItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun appendItems(newItems: List<DocumentListItemViewData>) {
        // With 5 items, lastIndex is 4 and offset is 5, so appending 3 documents notifies
        // positions 5 to 7; on an empty list the offset is 0.
        val offset = items.lastIndex + 1
        items.addAll(newItems)
        notifyItemRangeInserted(offset, newItems.size)
    }

    /**
     * Every position gets the payload; only PAYLOAD_ICON_BUTTON_STATE_UPDATED on a document row
     * leads to a partial rebind, and any other payload falls through to a full bind.
     */
    fun refreshAll(payload: Any) {
        notifyItemRangeChanged(0, itemCount, payload)
    }

    /**
     * Each call removes the first matching document, notifies it, then calls itself again until
     * none matches, so the recursion is as deep as the number of matches. For [header, doc g7, doc
     * g3, doc g7] it removes index 1, then index 2.
     */
    fun removeItemsForGroup(publicationGroupId: Long) {
        val item = items.firstOrNull {
            it.matchesPublicationGroup(publicationGroupId)
        } ?: return
        val i = items.indexOf(item)
        if (i < 0 || i > items.size) {
            return
        }
        items.removeAt(i)
        notifyItemRemoved(i)

        // Continue with the next item of the same group
        removeItemsForGroup(publicationGroupId)
    }

    /**
     * Only documents carry a group id, so headers, chips and empty rows are never removed here.
     */
    private fun ListItem.matchesPublicationGroup(publicationGroupId: Long): Boolean =
        this is DocumentListItemViewData && this.publicationGroupId == publicationGroupId

    /**
     * Every item must be one of these five classes; any other class throws here during binding.
     */
    override fun getItemViewType(position: Int): Int =
        when (items[position]) {
            is HeaderItemViewData -> ITEM_TYPE_HEADER
            is DocumentListItemViewData -> ITEM_TYPE_DOCUMENT
            is RubricItemViewData -> ITEM_TYPE_RUBRIC
            is TopicItemViewData -> ITEM_TYPE_TOPIC
            is EmptyItemViewData -> ITEM_TYPE_EMPTY
            else -> throw IllegalArgumentException("Unsupported view item type.")
        }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ITEM_TYPE_HEADER -> bindHeader(holder as HeaderViewHolder, position)
            ITEM_TYPE_DOCUMENT -> bindDocument(holder as DocumentViewHolder, position)
            ITEM_TYPE_RUBRIC -> bindRubrics(holder as ChipViewHolder, position)
            ITEM_TYPE_TOPIC -> bindTopics(holder as ChipViewHolder, position)
            ITEM_TYPE_EMPTY -> bindEmpty(holder as EmptyViewHolder, position)
        }
    }

    /**
     * A partial rebind touches only the action button and leaves the cover, title and popup as
     * they are.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.contains(PAYLOAD_ICON_BUTTON_STATE_UPDATED)) {
            if (getItemViewType(position) == ITEM_TYPE_DOCUMENT) {
                val viewData = items[position] as DocumentListItemViewData
                bindActionButton(viewData, holder = holder as DocumentViewHolder)
            } else {
                // The base implementation calls the two-argument onBindViewHolder, which does a
                // full bind.
                super.onBindViewHolder(holder, position, payloads)
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Dismissing here also fires the popup's dismiss listener, so the handler hears
     * onHolderRemoved when a row scrolls away with its popup open.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is DocumentViewHolder) {
            holder.dismissPopup()
        }
    }

    private fun bindDocument(holder: DocumentViewHolder, position: Int) {
        val item = items[position] as DocumentListItemViewData
        val coverImage = item.cover

        // The lambda captures this item, and each rebind replaces it, so a recycled card never
        // reports an older document.
        holder.cardView.setOnClickListener {
            documentClickListener?.invoke(item)
        }
        // The card is sized first, so the pre-draw image load sees the final layout params.
        bindCoverImage(holder, coverImage)
        loadCoverImage(holder.imageView, coverImage)

        bindActionButton(item, holder)
        holder.titleView.text = item.label
        // The title text is set even when hidden; only the visibility follows hasTitleAndActions.
        holder.titleView.visibility = if (hasTitleAndActions) View.VISIBLE else View.GONE
        holder.menuButton.visibility = if (hasTitleAndActions) View.VISIBLE else View.GONE

        // Because hasTitleAndActions is fixed for the adapter, holders of an adapter without it
        // never get a popup or a menu click listener.
        if (hasTitleAndActions) {
            holder.setActionButtonClickListener(actionButtonClickListener)
            holder.bind(item, contentActionsHandler)
        }
    }

    private fun bindEmpty(holder: EmptyViewHolder, position: Int) {
        val item = items[position] as EmptyItemViewData
        holder.textView.text = item.message
        // The message text is always set, but its visibility follows whether it is blank.
        holder.textView.visibility = item.message.isBlank().toGoneVisibility()
    }

    private fun bindHeader(holder: HeaderViewHolder, position: Int) {
        val item = items[position] as HeaderItemViewData
        holder.textView.text = item.text
        // isNullOrBlank also covers a null header text.
        holder.textView.visibility = item.text.isNullOrBlank().toGoneVisibility()
    }

    private fun bindRubrics(holder: ChipViewHolder, position: Int) {
        val item = items[position] as RubricItemViewData
        val rubrics = item.rubrics

        // Holders are reused across rows, so old chips must go first or they would pile up with
        // each bind.
        holder.clearChips()
        for (rubric in rubrics) {
            val chip = holder.itemView.context.createChip(rubric.name, color = rubric.color)
            chip.setOnClickListener {
                rubricClickListener?.invoke(rubric)
            }
            holder.addChip(chip)
        }
    }

    private fun bindTopics(holder: ChipViewHolder, position: Int) {
        val item = items[position] as TopicItemViewData
        val topics = item.topics

        holder.clearChips()

        for (topic in topics) {
            // Topic chips get no color argument, unlike rubric chips.
            val chip = holder.itemView.context.createChip(topic.name)
            chip.setOnClickListener {
                topicClickListener?.invoke(topic)
            }
            holder.addChip(chip)
        }
    }

    private fun loadCoverImage(imageView: ImageView, coverImage: CoverImage) {
        // The load waits until the view is about to draw, after the layout params from
        // bindCoverImage take effect; doOnPreDraw runs the block once.
        imageView.doOnPreDraw {
            imageLoader.loadImage(
                url = coverImage.url,
                view = it as ImageView,
                placeholderId = R.color.cover_placeholder,
            )
        }
    }

    private fun bindCoverImage(holder: DocumentViewHolder, coverImage: CoverImage) {
        // Measuring with exact specs makes measuredWidth and measuredHeight usable here, before
        // any layout pass, as the bounds for fitSizeToBounds.
        measureCard(holder)

        val width = holder.cardView.measuredWidth.toFloat()
        val height = holder.cardView.measuredHeight.toFloat()

        holder.cardView.layoutParams = holder.cardView.layoutParams.fitSizeToBounds(
            width,
            height,
            imageWidth = coverImage.width.dpToPixels().toFloat(),
            imageHeight = coverImage.height.dpToPixels().toFloat(),
        )
    }

    private fun measureCard(holder: DocumentViewHolder) {
        // Each span gets an equal share of the parent's inner width minus the item margins;
        // the card keeps a 3:4 aspect ratio.
        val itemWidth = (holder.parentWidth - holder.horizontalPaddings) / spanCount
        val itemMarginStart = holder.itemView.marginStart
        val itemMarginEnd = holder.itemView.marginEnd

        // For parentWidth 1080, paddings 40 and spanCount 2, itemWidth is 520; with 8 px margins
        // on each side the card is 504 wide and (504 × 4/3) 672 tall.
        val cardWidth = itemWidth - itemMarginStart - itemMarginEnd
        val cardHeight = (cardWidth * (4f / 3f)).toInt()

        holder.cardView.measure(
            View.MeasureSpec.makeMeasureSpec(cardWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(cardHeight, View.MeasureSpec.EXACTLY),
        )
    }

    private fun bindActionButton(
        item: ContentItem,
        holder: DocumentViewHolder,
    ) {
        // The menu is null when no handler is set or the handler returns none; then the button
        // group is hidden.
        val menu = contentActionsHandler?.getContentMenu(item)
        val iconButton = holder.iconButton
        val toggleGroup = holder.toggleGroup

        if (menu != null) {
            // With no icon in the menu, the button keeps whatever icon it had from an earlier
            // binding.
            menu.icon?.let { iconButton.setIconResource(it) }
            iconButton.isChecked = menu.isChecked
            iconButton.isEnabled = menu.isEnabled
            toggleGroup.visibility = View.VISIBLE

            iconButton.setOnClickListener {
                // The handler is read at click time, so the current handler gets the call even if
                // it changed after binding.
                contentActionsHandler?.onContentHidden(item)
            }
        } else {
            toggleGroup.visibility = View.GONE
            // Clearing the listener stops a recycled holder from acting on the item it showed
            // before.
            iconButton.setOnClickListener(null)
        }
    }

    /**
     * Changing the handler does not rebind; rows show the new state only after their next bind,
     * for example through refreshAll.
     */
    fun onContentActionsHandlerChanged(handler: ContentActionsHandler?) {
        contentActionsHandler = handler
    }

    /**
     * This listener is copied into each holder during bindDocument, so it only reaches holders
     * bound after this call.
     */
    fun onActionButtonClicked(onActionButtonClicked: ((DocumentViewHolder, ContentItem) -> Unit)?) {
        actionButtonClickListener = onActionButtonClicked
    }

    fun onDocumentClicked(onDocumentClicked: ((DocumentListItemViewData) -> Unit)?) {
        documentClickListener = onDocumentClicked
    }

    fun onRubricClicked(onRubricClicked: ((Rubric) -> Unit)?) {
        rubricClickListener = onRubricClicked
    }

    fun onTopicClicked(onTopicClicked: ((Topic) -> Unit)?) {
        topicClickListener = onTopicClicked
    }

    /**
     * Holds the card views, the parent measurements captured at creation, and this row's popup and
     * its adapter.
     */
    class DocumentViewHolder(
        itemView: View,
        val parentWidth: Int,
        val horizontalPaddings: Int,
    ) : ViewHolder(itemView) {

        private var popupWindow: ListPopupWindow? = null
        private var popupAdapter: DropdownArrayAdapter? = null
        private var actionButtonClickListener: ((DocumentViewHolder, ContentItem) -> Unit)? = null
        val cardView: CardView = itemView.findViewById(R.id.cover_card)
        val imageView: ImageView = itemView.findViewById(R.id.cover_image)
        val toggleGroup: MaterialButtonToggleGroup = itemView.findViewById(R.id.action_button_group)
        val iconButton: MaterialButton = itemView.findViewById(R.id.action_button)
        val titleView: TextView = itemView.findViewById(R.id.document_title)
        val menuButton: MaterialButton = itemView.findViewById(R.id.dropdown_menu_button)

        fun bind(item: DocumentListItemViewData, contentActionsHandler: ContentActionsHandler?) {
            // Each bind with menu items builds a fresh popup; otherwise both popup fields are
            // cleared so hasPopup turns false.
            val menuItems = contentActionsHandler?.getDropdownItems(item)

            if (!menuItems.isNullOrEmpty()) {
                createPopup(menuItems, item, contentActionsHandler)
            } else {
                popupWindow = null
                popupAdapter = null
            }
            // The menu button does not open the popup itself; it passes this holder and the item
            // to the listener, which can then call hasPopup and showPopup.
            menuButton.setOnClickListener {
                actionButtonClickListener?.invoke(this, item)
            }
        }

        fun dismissPopup() {
            popupWindow?.dismiss()
        }

        /**
         * Both the window and its adapter must exist, and they are only set together in
         * createPopup and cleared together in bind.
         */
        fun hasPopup(): Boolean =
            popupWindow != null && popupAdapter != null

        /**
         * Removes the entry with this id from the popup's list; updatePopupHeight picks up the new
         * count on the next showPopup.
         */
        fun selectPopupItem(itemId: Int) {
            popupAdapter?.removeItem(itemId)
        }

        fun setActionButtonClickListener(onActionButtonClicked: ((DocumentViewHolder, ContentItem) -> Unit)?) {
            actionButtonClickListener = onActionButtonClicked
        }

        fun showPopup() {
            // The height is recomputed before every show because selectPopupItem and
            // selectMenuItem may have changed the entries since the last one.
            updatePopupHeight()
            popupWindow?.show()
        }

        fun selectMenuItem(menuItem: DropdownItem) {
            popupAdapter?.updateItem(menuItem)
        }

        private fun createPopup(
            menuItems: List<DropdownItem>,
            item: DocumentListItemViewData,
            contentActionsHandler: ContentActionsHandler?,
        ) {
            // The window and its adapter are stored together, which is what hasPopup relies on.
            val popup = ListPopupWindow(itemView.context)
            popupWindow = popup
            popupAdapter = createMenuAdapter(item, menuItems, contentActionsHandler)
            popup.setModal(true)
            popup.setAnchorView(menuButton)
            popup.setPromptPosition(1)
            popup.setContentWidth(itemView.context.resources.getDimension(R.dimen.size_24dp).toInt())
            // WRAP_CONTENT is only the starting height; showPopup replaces it through
            // updatePopupHeight.
            popup.setHeight(ListPopupWindow.WRAP_CONTENT)
            popup.setAdapter(popupAdapter)

            // Fires for any dismissal, including a menu selection and dismissPopup on recycle, and
            // reports the row by item.id.
            popup.setOnDismissListener {
                contentActionsHandler?.onHolderRemoved(item.id)
            }
        }

        private fun updatePopupHeight() {
            val adapter = popupAdapter ?: return
            val context = itemView.context
            val singleItemHeight = measureItemHeight(context, adapter)
            val itemPadding = context.resources.getDimension(R.dimen.size_48dp).toInt()
            // If the tallest entry measures 100 px and the dimension resolves to 144 px, 3 entries
            // give (100 + 144) × 3 = 732 px; an empty adapter gives 0.
            popupWindow?.setHeight((singleItemHeight + itemPadding) * adapter.count)
        }

        // Returns the height of the tallest item view of the adapter.
        private fun measureItemHeight(context: Context, adapter: DropdownArrayAdapter): Int {
            // A throwaway parent lets getView inflate views with layout params, and UNSPECIFIED
            // specs let each view take its natural height; with no entries the result is 0.
            val parent = LinearLayoutCompat(context)
            val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val count = adapter.count
            var maxHeight = 0
            for (index in 0 until count) {
                val view = adapter.getView(index, null, parent)
                view.measure(widthSpec, heightSpec)
                val measuredHeight = view.measuredHeight
                if (measuredHeight > maxHeight) {
                    maxHeight = measuredHeight
                }
            }
            return maxHeight
        }

        private fun createMenuAdapter(
            magazineViewData: DocumentListItemViewData,
            contentMenuItems: List<DropdownItem>,
            contentActionsHandler: ContentActionsHandler?,
        ): DropdownArrayAdapter {
            val context = itemView.context
            val actionAdapter = DropdownArrayAdapter(
                context,
                contentMenuItems.toMutableList(),
            )

            // The selection is reported first, then the popup closes, which in turn fires the
            // dismiss listener set in createPopup.
            actionAdapter.onItemClickListener = { menuDropdownItem ->
                contentActionsHandler?.onDropdownItemSelected(
                    magazineViewData,
                    menuDropdownItem,
                )
                popupWindow?.dismiss()
            }
            return actionAdapter
        }
    }

    /**
     * Serves both rubric and topic rows; the bind method decides which chips go into the group.
     */
    class ChipViewHolder(
        itemView: View,
    ) : ViewHolder(itemView) {

        private val chipGroup: ChipGroup = itemView.findViewById(R.id.chip_group)

        fun addChip(chip: Chip) {
            chipGroup.addView(chip)
        }

        fun clearChips() {
            chipGroup.removeAllViews()
        }
    }

    class HeaderViewHolder(
        itemView: View,
    ) : ViewHolder(itemView) {

        val textView: TextView = itemView.findViewById(R.id.text)
    }

    class EmptyViewHolder(
        itemView: View,
    ) : ViewHolder(itemView) {

        val textView: TextView = itemView.findViewById(R.id.empty_text)
    }

    companion object {
        /**
         * Passed as a payload by callers that only need the action button redrawn; see the
         * three-argument onBindViewHolder.
         */
        private const val PAYLOAD_ICON_BUTTON_STATE_UPDATED = "icon_button_state_updated"
        /**
         * View type ids returned by getItemViewType and matched in onCreateViewHolder and
         * onBindViewHolder; each one must stay distinct.
         */
        private const val ITEM_TYPE_HEADER = 1
        private const val ITEM_TYPE_DOCUMENT = 2
        private const val ITEM_TYPE_RUBRIC = 3
        private const val ITEM_TYPE_TOPIC = 4
        private const val ITEM_TYPE_EMPTY = 5
    }
}
