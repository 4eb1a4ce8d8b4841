/*
 * Displays a list of downloads in which each row has a cover, a title, a badge and a checkbox, and
 * switches between opening items and selecting them. A full bind sets the title and cover and
 * wires the click handlers. A bind with any payload only reruns updateSelection, and setEditing
 * triggers that across the whole list. Checking a box writes isSelected on the shared view-data
 * object and reports the new running count to the selector callback. Both callbacks are read at
 * click time, so clicks before setClickListeners is called reach no one.
 */
package app.documents

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.fenrivex.AppContainer
import com.fenrivex.R
import app.image.ImageLoader

class GroupDownloadsAdapter(
    groupDownloads: List<GroupDownloadsViewData>,
    private val imageLoader: ImageLoader = AppContainer.instance.imageLoader,
) : RecyclerView.Adapter<GroupDownloadsAdapter.GroupViewHolder>() {
    /**
     * The list is copied, so later changes to the caller's list don't change the row count. The
     * element objects are still shared, so isSelected changes made here are visible to whoever
     * holds them.
     */
    private val groupDownloads = ArrayList<GroupDownloadsViewData>(groupDownloads)
    private var onItemClickListener: ((GroupDownloadsViewData) -> Unit)? = null
    private var onSelectorClickListener: ((isSelected: Boolean, document: GroupDownloadsViewData, selectedCount: Int) -> Unit)? =
        null
    /**
     * True while rows show checkboxes instead of badges. Only setEditing changes it.
     */
    private var editing = false
    /**
     * Starts from the items already selected. It goes up on each check and down on each
     * uncheck, so it is a running total of changes, not a recount of isSelected.
     */
    private var selectedCount = groupDownloads.count { it.isSelected }

    class GroupViewHolder(itemView: ViewGroup) : RecyclerView.ViewHolder(itemView) {
        val imageView: AppCompatImageView = itemView.requireViewById(R.id.iv_image)
        val titleView: AppCompatTextView = itemView.requireViewById(R.id.tv_title)
        val badgeView: AppCompatImageView = itemView.requireViewById(R.id.iv_badge)
        val checkBox: AppCompatCheckBox = itemView.requireViewById(R.id.selector)
        val container: FrameLayout = itemView.requireViewById(R.id.fl_container)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_group_downloads, parent, false
        ) as ViewGroup
        return GroupViewHolder(view)
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        val groupDownload = groupDownloads[position]
        holder.titleView.text = groupDownload.name

        imageLoader.loadImage(groupDownload.covers?.large?.url, holder.imageView, R.color.cover_placeholder)

        bindItemClick(holder, groupDownload)
        // The container's click reads the checkbox's visibility at click time rather than the
        // editing flag, so it follows whatever the last updateSelection call left on screen.
        bindRowClick(holder.container, holder.checkBox, groupDownload)
        updateSelection(holder, groupDownload)
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int, payloads: MutableList<Any>) {
        // Any non-empty payload list counts as a selection-only change, not just the one
        // setEditing sends, so the title and cover are not reloaded. An empty list falls back to
        // the full bind.
        if (payloads.isNotEmpty())   {
            updateSelection(holder, groupDownloads[position])
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    // Used to update the view without regenerating it with this method. The check listener is
    // detached while isChecked is set and bound afterwards, so binding does not run it.
    private fun updateSelection(holder: GroupViewHolder, groupDownload: GroupDownloadsViewData) {
        holder.checkBox.setOnCheckedChangeListener(null)
        if (editing) {
            holder.badgeView.visibility = View.GONE
            holder.checkBox.visibility = View.VISIBLE
            // Sets the box from the model so a recycled holder shows this item's state rather than
            // the previous item's.
            holder.checkBox.isChecked = groupDownload.isSelected
        } else {
            holder.badgeView.visibility = View.VISIBLE
            holder.checkBox.visibility = View.GONE
            // Leaving edit mode unchecks a checked box; setEditing has already cleared the
            // selections and selectedCount.
            holder.checkBox.isChecked = false
        }
        bindCheckListener(holder.checkBox, groupDownload)
    }

    private fun bindItemClick(holder: GroupViewHolder, groupDownload: GroupDownloadsViewData) {
        holder.itemView.setOnClickListener {
            this.onItemClickListener?.invoke(groupDownload)
        }
    }

    private fun bindCheckListener(
        checkBox: AppCompatCheckBox,
        groupDownload: GroupDownloadsViewData,
    ) {
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                groupDownload.isSelected = true
                // The count changes along with isSelected. For example, with 2 selected, checking
                // a third gives 3 and unchecking it gives 2 again.
                selectedCount++
            } else {
                groupDownload.isSelected = false
                selectedCount--
            }
            // The callback receives the count after the change.
            this.onSelectorClickListener?.invoke(isChecked, groupDownload, selectedCount)
        }
    }

    private fun bindRowClick(
        row: FrameLayout,
        checkBox: AppCompatCheckBox,
        groupDownload: GroupDownloadsViewData
    ) {
        row.setOnClickListener {
            if (checkBox.visibility == View.VISIBLE) {
                // Toggling isChecked fires the listener bound in updateSelection, so a row tap
                // updates the model and the count exactly as a tap on the box does.
                checkBox.isChecked = !checkBox.isChecked
            } else {
                this.onItemClickListener?.invoke(groupDownload)
            }
        }
    }

    fun setClickListeners(
        onItemClick: ((GroupDownloadsViewData) -> Unit)?,
        onSelectorClick: ((isSelected: Boolean, document: GroupDownloadsViewData, selectedCount: Int) -> Unit)?,
    ) {
        this.onItemClickListener = onItemClick
        this.onSelectorClickListener = onSelectorClick
    }

    fun setEditing(isEditing: Boolean) {
        this.editing = isEditing
        // Turning editing on keeps existing selections. Turning it off clears every isSelected and
        // zeroes the count before the rebind, and updateSelection's unchecking runs with its
        // listener detached, so the count is not decremented below zero.
        if (!isEditing) {
            groupDownloads.forEach { it.isSelected = false }
            selectedCount = 0
        }
        // Rebinds only the selection state of every item via the payload.
        notifyItemRangeChanged(0, groupDownloads.size, "itemsEditingPayload")
    }

    override fun getItemCount(): Int {
        return groupDownloads.size
    }
}
