/*
 * Shows a list of avatars in a RecyclerView, loading each picture through the injected ImageLoader
 * with a default user drawable as the fallback image. Each tap marks the tapped cell and passes
 * that avatar to one optional listener. The view holder looks up its views in the cell_avatar
 * layout once, and setAvatars swaps the whole list and redraws every row.
 */
package app.avatars

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.fenrivex.AppContainer
import com.fenrivex.R
import com.fenrivex.model.common.data.Avatar
import app.image.ImageLoader

class AvatarAdapter(
    avatarList: List<Avatar>,
    private val imageLoader: ImageLoader = AppContainer.instance.imageLoader
) :
    RecyclerView.Adapter<AvatarAdapter.AvatarViewHolder>() {

    private var onAvatarSelected: ((Avatar) -> Unit)? = null
    /**
     * Holds the adapter's own copy of the avatars, filled in init and replaced by setAvatars, so
     * later changes to the caller's list do not show up here.
     */
    private val avatars: MutableList<Avatar> = mutableListOf()

    init {
        avatars.addAll(avatarList)
    }

    override fun onBindViewHolder(holder: AvatarViewHolder, position: Int) {
        val avatar = avatars[position]

        imageLoader.loadImage(
            avatar.url, holder.avatarImage,
            R.drawable.ic_action_user_default_sct
        )

        // The listener is set again on every bind, so a recycled holder always reports the avatar
        // at its current position rather than the one it showed before.
        holder.cardView.setOnClickListener {
            holder.selectionIndicator.visibility = View.VISIBLE
            onAvatarSelected?.invoke(avatar)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarViewHolder {
        return AvatarViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_avatar, parent, false)
        )
    }

    fun setOnAvatarSelectedListener(onAvatarSelected: ((Avatar) -> Unit)?) {
        this.onAvatarSelected = onAvatarSelected
    }

    fun setAvatars(avatars: List<Avatar>) {
        this.avatars.clear()
        this.avatars.addAll(avatars)
        // Every row is rebound because no diff between the old and new lists is worked out.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return avatars.size
    }

    /**
     * Keeps the view lookups in one place so each row is inflated and searched only once, not on
     * every bind.
     */
    class AvatarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardView: MaterialCardView = itemView.findViewById(R.id.cardParent)
        val avatarImage: AppCompatImageView = itemView.findViewById(R.id.avatarImage)
        val selectionIndicator: View = itemView.findViewById(R.id.selectedIndicator)
    }
}
