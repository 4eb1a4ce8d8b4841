/*
 * Gives list view holders a layout that inflates asynchronously into an InflatableFrameLayout,
 * with subclass view lookup in bindViews once inflation finishes. bind waits on whenInflated
 * before calling bindItem, so a bind that arrives early is delayed rather than run against unset
 * views. Subclasses store an optional dropdown adapter and ListPopupWindow through the protected
 * setters. updateLayoutHeight measures the adapter's rows to size that popup before showing it.
 * The actions handler and listeners are set from outside and read back by subclasses through
 * protected getters.
 */
package actions

import android.content.Context
import android.view.View
import androidx.appcompat.widget.ListPopupWindow
import androidx.appcompat.widget.LinearLayoutCompat
import com.fenrivex.R
import app.list.BindableViewHolder
import app.list.DropdownArrayAdapter
import app.list.DropdownItem
import app.list.InflatableFrameLayout
import app.viewdata.ContentItem

abstract class BaseContentViewHolder(
    layoutId: Int,
    protected val asyncView: InflatableFrameLayout
) : BindableViewHolder<ContentItem>(asyncView) {

    private var listAdapter: DropdownArrayAdapter? = null
    private var sizeController: ListPopupWindow? = null
    private var contentActionsHandler: ContentActionsHandler? = null
    private var onActionButtonClickListener: ((BaseContentViewHolder, ContentItem) -> Unit)? = null
    private var onItemBoundListener: ((BaseContentViewHolder) -> Unit)? = null

    init {
        // bindViews runs from the inflate callback, so subclass lateinit view fields exist only
        // after this completes.
        asyncView.inflate(layoutId) {
            bindViews(it)
        }
    }

    protected abstract fun bindViews(view: View)
    protected abstract fun bindItem(item: ContentItem, onItemClicked: ((ContentItem) -> Unit)?)

    override fun bind(item: ContentItem, onItemClicked: ((ContentItem) -> Unit)?) {
        asyncView.whenInflated {
            bindItem(item, onItemClicked)
            // The bound listener fires once and is then cleared, so it covers only the next bind
            // that completes.
            onItemBoundListener?.invoke(this@BaseContentViewHolder)
            onItemBoundListener = null
        }
    }

    /**
     * True only after a subclass has supplied both the dropdown adapter and the popup.
     */
    fun isReady(): Boolean = sizeController != null && listAdapter != null

    fun selectItem(item: DropdownItem) {
        // Does nothing when no adapter has been set.
        listAdapter?.updateItem(item)
    }

    fun selectAdapterItem(itemId: Int) {
        // Removes the entry with this id from the dropdown adapter; does nothing when no adapter
        // is set.
        listAdapter?.removeItem(itemId)
    }

    fun setContentActionsHandler(handler: ContentActionsHandler?) {
        contentActionsHandler = handler
    }

    fun setOnActionButtonClickListener(listener: ((BaseContentViewHolder, ContentItem) -> Unit)?) {
        onActionButtonClickListener = listener
    }

    fun setOnItemBoundListener(listener: (BaseContentViewHolder) -> Unit) {
        onItemBoundListener = listener
    }

    protected fun getContentActionsHandler(): ContentActionsHandler? = contentActionsHandler

    protected fun getOnActionButtonClickListener(): ((BaseContentViewHolder, ContentItem) -> Unit)? =
        onActionButtonClickListener

    protected fun getListAdapter(): DropdownArrayAdapter? = listAdapter

    protected fun getSizeController(): ListPopupWindow? = sizeController

    // Total list height: the tallest item plus the offset above and below it, for every item.
    protected fun updateSizeWithOffset(itemVerticalOffset: Int) {
        listAdapter?.let {
            val context = itemView.context
            val maxItemHeight = measureMaxItemHeight(context, it)
            // getDimension returns pixels as a float, and toInt truncates the fraction.
            val verticalOffset = context.resources.getDimension(itemVerticalOffset)
                .toInt()
            // With a tallest row of 48 px, an offset of 8 px and 3 rows, the height is (48 + 16) *
            // 3 = 192 px.
            sizeController?.setHeight((maxItemHeight + verticalOffset * 2) * it.count)
        }
    }

    open fun updateLayoutHeight() {
        updateSizeWithOffset(R.dimen.dropdown_recycler_view_item_height_offset)
        // The height is set first so the popup opens at the measured size.
        sizeController?.show()
    }

    protected fun setListAdapter(listAdapter: DropdownArrayAdapter?) {
        this.listAdapter = listAdapter
    }

    protected fun setSizeController(controller: ListPopupWindow?) {
        this.sizeController = controller
    }

    private fun measureMaxItemHeight(context: Context, adapter: DropdownArrayAdapter): Int {
        // A throwaway parent lets getView build each row with parent-based layout parameters.
        val viewHolder = LinearLayoutCompat(context)
        // UNSPECIFIED in both directions lets each row report its natural size.
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        var maxHeight = 0
        for (index in 0 until adapter.count) {
            val view = adapter.getView(index, null, viewHolder)
            view.measure(widthMeasureSpec, heightMeasureSpec)
            val measuredHeight = view.measuredHeight
            if (measuredHeight > maxHeight) {
                maxHeight = measuredHeight
            }
        }
        // Returns 0 when the adapter is empty.
        return maxHeight
    }
}
