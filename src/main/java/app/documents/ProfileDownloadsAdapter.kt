/*
 * Displays one row per profile, and each row hosts a nested vertical list of that profile's
 * downloads driven by a GroupDownloadsAdapter. Each bind builds a fresh child adapter and forwards
 * its callbacks upward with the profile attached. The child is kept in childAdapters so that
 * setEditing can push the mode to every child in that list. setItems replaces all profiles and
 * redraws every row.
 */
package app.documents

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenrivex.AppContainer
import com.fenrivex.R
import app.image.ImageLoader

class ProfileDownloadsAdapter(
    profileDownloadsList: List<ProfileDownloadsViewData>,
    private val imageLoader: ImageLoader = AppContainer.instance.imageLoader,
) :
    RecyclerView.Adapter<ProfileDownloadsAdapter.ProfileViewHolder>() {

    private val items = ArrayList<ProfileDownloadsViewData>(profileDownloadsList)

    /**
     * Receives the profile id together with the tapped download. It is read at click time, so it
     * can be set after rows are bound.
     */
    private var onItemClickListener: ((id: Long, GroupDownloadsViewData) -> Unit)? = null
    private var onSelectorClickListener: ((person: ProfileDownloadsViewData, document:GroupDownloadsViewData, isSelected: Boolean, selectedCount: Int) -> Unit)? = null
    /**
     * setEditing reaches children only through this list, so a child that is not in it keeps its
     * old mode.
     */
    private val childAdapters = ArrayList<GroupDownloadsAdapter>()
    private var editing = false

    fun setEditing(isEditing: Boolean) {
        this.editing = isEditing
        // Each child rebinds its selection state, and turning editing off also clears that child's
        // selections and count.
        childAdapters.forEach { it.setEditing(isEditing) }
    }
    fun isEditing(): Boolean {
        return editing
    }

    class ProfileViewHolder(itemView: ViewGroup) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.requireViewById(R.id.iv_profile_avatar)
        val titleView: TextView = itemView.requireViewById(R.id.tv_profile_name)
        val recyclerView: RecyclerView = itemView.requireViewById(R.id.rv_group_downloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_profile_downloads, parent, false
        ) as ViewGroup
        return ProfileViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
        val profileDownload = items[position]
        imageLoader.loadCircleImage(profileDownload.avatar?.url, holder.imageView, R.drawable.logo_default_user_avatar)

        holder.titleView.text = profileDownload.name

        val layoutManager = LinearLayoutManager(
            holder.recyclerView.context, RecyclerView.VERTICAL, false
        )

        // Because a new child is built on every bind, its selectedCount restarts from the
        // isSelected flags stored on the shared view-data objects.
        val childAdapter = GroupDownloadsAdapter(profileDownload.groupDownloads)
        childAdapter.setClickListeners(
            { groupDownload ->
                onItemClickListener?.invoke(profileDownload.id, groupDownload)
            },
            {isSelected,  document,  selectedCount -> onSelectorClickListener?.invoke(profileDownload, document, isSelected, selectedCount) },
        )
        (holder.recyclerView.adapter as? GroupDownloadsAdapter)?.let { childAdapters.remove(it) }
        // The adapter this recycled holder had before was removed just above, so rebinding a
        // holder swaps its entry instead of adding another.
        childAdapters.add(childAdapter)

        val stringItemDecoration1 = DividerItemDecoration(holder.recyclerView.context, RecyclerView.VERTICAL)
        // The !! throws if the divider drawable can't be resolved.
        val shape: Drawable =
            ContextCompat.getDrawable(holder.recyclerView.context, R.drawable.divider_recycler_drawable)!!
        stringItemDecoration1.setDrawable(shape)

        holder.recyclerView.layoutManager = layoutManager
        holder.recyclerView.adapter = childAdapter
        holder.recyclerView.isNestedScrollingEnabled = false
        // Decorations accumulate on a recycled RecyclerView, so the divider is added only once.
        // Dividers built on later binds go unused.
        if (holder.recyclerView.itemDecorationCount == 0) {
            holder.recyclerView.addItemDecoration(stringItemDecoration1)
        }
        // Reapplies the current mode to every child, including the new one, so a row scrolled in
        // during editing shows checkboxes. This also rebinds the selection state of all the other
        // children.
        setEditing(editing)

    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setClickListeners(
        onItemClick: ((profileId: Long, document: GroupDownloadsViewData) -> Unit)?,
        onSelectorClick: ((person: ProfileDownloadsViewData, document:GroupDownloadsViewData, isSelected: Boolean, selectedCount: Int) -> Unit)?,
    ) {
        this.onItemClickListener = onItemClick
        this.onSelectorClickListener = onSelectorClick
    }

    fun setItems(newItems: List<ProfileDownloadsViewData>) {
        items.clear()
        items.addAll(newItems)
        // Every row is rebound, so each bound row gets a new child adapter. childAdapters entries
        // are swapped as holders rebind.
        notifyDataSetChanged()
    }
}
