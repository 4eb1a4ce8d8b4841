/*
 * Renders a list that mixes UserProfile and ProgressItem entries as profile cards. The adapter
 * keeps its own copy of the items, the selected profile id and an edit flag. A full bind sets the
 * name, image, badge, overlay and click handling. Mode and selection changes are sent as
 * payload-only range updates, and the payload overload then refreshes only the badge or only the
 * overlay. A tap on a profile either reports it for editing or selects it, depending on isEditing,
 * while a tap on a ProgressItem goes to onNewProfileClicked. updateProfiles swaps in a new list
 * through DiffUtil and resets the selection.
 */
package com.fenrivex.presentation.profiles

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.fenrivex.AppContainer
import com.fenrivex.R
import item.diff.ItemDiffCallback
import app.image.ImageLoader
import app.list.ListItem
import app.profile.ProfileMapper
import app.profile.ProgressItem
import app.profile.UserProfile
import app.util.AppResources
import app.util.booleanToVisibility
import app.util.inflateView

/**
 * selectedProfileId defaults to -1, so no badge shows until a profile with a matching id is
 * selected.
 */
class ProfilesAdapter(
    profilesViewDataList: List<ListItem>,
    private var isEditing: Boolean,
    private val imageLoader: ImageLoader = AppContainer.instance.imageLoader,
    private var selectedProfileId: Long = -1L,
    private val appResources: AppResources = AppContainer.instance.resources
) : RecyclerView.Adapter<ProfilesAdapter.ProfileViewHolder>() {

    /**
     * These stay null until setListeners is called, and ?.invoke skips any that are still null.
     */
    private var onProfileSelected: ((UserProfile) -> Unit)? = null
    private var onNewProfileClicked: ((ProgressItem) -> Unit)? = null
    private var onProfileEditClicked: ((UserProfile) -> Unit)? = null

    /**
     * Copies the constructor list into a mutable list owned by the adapter, which updateProfiles
     * later clears and refills.
     */
    private val items: ArrayList<ListItem> = arrayListOf<ListItem>().apply {
        addAll(profilesViewDataList)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Any other ListItem type is left unbound, so its holder keeps whatever it last showed.
     */
    override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
        when (val item = items[position]) {
            is UserProfile -> bindProfile(holder, item)
            is ProgressItem -> bindNewProfile(holder, item)
        }
    }

    override fun onBindViewHolder(
        holder: ProfileViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val item = items[position]
        // Falls back to the full bind when there is no payload or the row is not a UserProfile;
        // RecyclerView's super implementation routes to the two-argument onBindViewHolder.
        if (payloads.isEmpty() || item !is UserProfile) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }

        when {
            // Merged notifications can put several payloads in one list, so contains searches the
            // whole list for each tag.
            payloads.contains(PayloadType.PROFILE_SELECTION_UPDATED) -> updateSelectedBadge(
                holder,
                item
            )

            payloads.contains(PayloadType.UPDATE_EDIT_OVERLAY) -> updateEditOverlay(holder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileViewHolder {
        // Every view type inflates item_profile, so profiles and ProgressItems share one layout
        // and viewType is not used.
        val view =
            parent.context.inflateView(R.layout.item_profile, parent, false)
        return ProfileViewHolder(view)
    }

    private fun bindNewProfile(holder: ProfileViewHolder, newProfile: ProgressItem) {
        // The title comes from a string key and the image from a drawable resource, not from a URL
        // as it does for profiles.
        holder.nameText.text = appResources.getString(newProfile.titleKey)
        holder.avatarImage.setImageResource(newProfile.imageRes)
        // The overlay, the badge and the edit icon are hidden explicitly because a recycled holder
        // may have shown them for a profile.
        holder.editOverlay.visibility = View.GONE
        holder.selectedBadge.visibility = View.GONE

        holder.itemLayout.setOnClickListener { view ->
            handleNewProfileClick(
                newProfile,
                view
            )
        }
        holder.editIcon.visibility = View.GONE
    }

    private fun updateEditOverlay(holder: ProfileViewHolder) {
        // isEditing alone decides the overlay visibility, through booleanToVisibility.
        holder.editOverlay.visibility = isEditing.booleanToVisibility()
    }

    private fun updateSelectedBadge(holder: ProfileViewHolder, profile: UserProfile) {
        // With selectedProfileId = 7, the profile with id 7 shows its badge and every other
        // profile hides it.
        if (profile.id == selectedProfileId) {
            holder.selectedBadge.visibility = View.VISIBLE
        } else {
            holder.selectedBadge.visibility = View.GONE
        }
    }

    private fun bindProfile(holder: ProfileViewHolder, profile: UserProfile) {
        // The avatar URL is null when the profile has no avatar, and the small placeholder
        // drawable is passed to the loader along with it.
        imageLoader.loadImage(
            profile.avatar?.url,
            holder.avatarImage,
            com.fenrivex.R.drawable.placeholder_avatar_small
        )
        holder.nameText.text = profile.name
        // Uses the same helpers as the payload path, so full binds and partial binds show the same
        // state.
        updateSelectedBadge(holder = holder, profile = profile)
        updateEditOverlay(holder)

        // The listener is set again on every bind, so a recycled holder reports its current
        // profile.
        holder.itemLayout.setOnClickListener { view -> handleProfileClick(profile, view) }
        // ProfileMapper.isEditable decides whether the edit icon shows, regardless of whether edit
        // mode is on.
        holder.editIcon.visibility =
            if (!ProfileMapper.isEditable(profile)) {
                View.GONE
            } else {
                View.VISIBLE
            }
    }

    private fun handleProfileClick(profile: UserProfile, it: View) {
        // In edit mode a tap only reports the profile for editing and leaves the selection
        // unchanged.
        if (isEditing) {
            onProfileEditClicked?.invoke(profile)
        } else {
            selectProfile(profile)
            // selectProfile runs first, so selectedProfileId already holds this profile's id when
            // the listener is called.
            onProfileSelected?.invoke(profile)
        }
    }

    private fun handleNewProfileClick(newProfile: ProgressItem, it: View) {
        onNewProfileClicked?.invoke(newProfile)
    }

    fun setListeners(
        onProfileSelected: ((UserProfile) -> Unit)?,
        onNewProfileClicked: ((ProgressItem) -> Unit)?,
        onProfileEditClicked: ((UserProfile) -> Unit)?
    ) {
        this.onProfileSelected = onProfileSelected
        this.onNewProfileClicked = onNewProfileClicked
        this.onProfileEditClicked = onProfileEditClicked
    }

    /**
     * The exhaustive when maps SELECT to false and MANAGE to true, so any new ProfileMode must be
     * handled here before the code compiles.
     */
    fun setMode(targetMode: ProfileSelectionPresenter.ProfileModes.ProfileMode) {
        isEditing = when (targetMode) {
            ProfileSelectionPresenter.ProfileModes.ProfileMode.SELECT -> false
            ProfileSelectionPresenter.ProfileModes.ProfileMode.MANAGE -> true
        }
        // Notifies every row with a payload so that only the overlays refresh; with no items the
        // range is empty and nothing rebinds.
        notifyItemRangeChanged(0, items.size, PayloadType.UPDATE_EDIT_OVERLAY)
    }

    fun selectProfile(profile: UserProfile) {
        selectedProfileId = profile.id
        // Every row is notified because the previously selected row is not tracked; moving the
        // selection from id 3 to id 5 must clear one badge and set another.
        notifyItemRangeChanged(0, items.size, PayloadType.PROFILE_SELECTION_UPDATED)
    }

    fun updateProfiles(profiles: List<ListItem>, selectedProfile: UserProfile) {
        // The diff must be computed before items is cleared, because the callback compares against
        // this same list object.
        val callback = ItemDiffCallback(items, profiles)
        val diffResult = DiffUtil.calculateDiff(callback)

        items.clear()
        items.addAll(profiles)

        // The id is set before dispatchUpdatesTo, so rows that the diff rebinds read the new
        // selection.
        selectedProfileId = selectedProfile.id
        diffResult.dispatchUpdatesTo(this)
    }


    companion object {
        /**
         * These private tags are the only payloads the adapter sends, and the payload overload of
         * onBindViewHolder matches them with contains.
         */
        private enum class PayloadType {
            PROFILE_SELECTION_UPDATED,
            UPDATE_EDIT_OVERLAY
        }
    }


    /**
     * The holder looks up each child view once when it is created, so binds reuse these
     * references.
     */
    class ProfileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemLayout: ConstraintLayout = itemView.findViewById(R.id.item_layout_expanded)
        private val cardView: CardView = itemView.findViewById(R.id.item_card_view_expanded)
        val selectedBadge: View = itemView.findViewById(R.id.selected_badge)
        val avatarImage: AppCompatImageView = itemView.findViewById(R.id.avatar_image)
        val nameText: AppCompatTextView = itemView.findViewById(R.id.name_text)
        val editOverlay: View = itemView.findViewById(R.id.edit_overlay)
        val editIcon: ImageView = itemView.findViewById(R.id.edit_icon)
    }
}
