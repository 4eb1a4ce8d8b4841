package app.profile.presentation

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoader
import app.logging.Logger
import app.list.ListItem
import app.profile.ProgressItem
import app.profile.UserProfile
import app.profile.ProfileMapper.isEditable
import app.util.AppResources
import app.util.inflateView
import app.util.setEnabledRecursive
import com.fenrivex.AppContainer
import com.fenrivex.R

/**
 * The adapter used for profiles list in profile selection screen. Besides profiles it can also
 * show an item for adding a new profile.
 *
 * @param profilesList List of profile to use as initial data
 * @param imageLoader Loads the profile avatars
 * @param selectedProfileId Profile id of currently selected profile
 * @param appResources Provides access to app's resources
 */
class ProfileAdapter(
  profilesList: List<ListItem>,
  private val imageLoader: ImageLoader = AppContainer.instance.imageLoader,
  private var selectedProfileId: Long = -1,
  private val appResources: AppResources = AppContainer.instance.resources
) : RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder>() {

  private var profileSelectedListener: ((UserProfile) -> Unit)? = null
  private var addNewProfileListener: (() -> Unit)? = null
  private var itemClickEnabled: Boolean = true
  private val items = ArrayList<ListItem>().apply { addAll(profilesList) }

  /**
   * One view holder type serves both profile rows and the add-profile row, so every bind must
   * reset all views it touches.
   */
  class ProfileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val root: ConstraintLayout = itemView.findViewById(R.id.constraintLayoutProfileSelect)
    private val card: CardView = itemView.findViewById(R.id.cardViewProfileSelect)
    val selectedIndicator: View = itemView.findViewById(R.id.circleSelected)
    val unselectedIndicator: View = itemView.findViewById(R.id.circleUnselected)
    val avatar: ImageView = itemView.findViewById(R.id.imageViewProfilePic)
    val name: TextView = itemView.findViewById(R.id.textViewProfileName)
    val editIcon: ImageView = itemView.findViewById(R.id.imageViewPinEdit)
  }

  /**
   * Hides both indicators and the edit icon because a recycled holder may still show them from a
   * profile row.
   */
  private fun bindAddProfileItem(holder: ProfileViewHolder, profile: ProgressItem) {
    holder.name.setText(appResources.getString(profile.titleKey))
    holder.avatar.setImageResource(profile.imageRes)
    holder.selectedIndicator.setVisibility(View.GONE)
    holder.unselectedIndicator.setVisibility(View.GONE)
    // The listener is replaced on every bind, so a holder reused from a profile row no longer
    // selects that profile.
    holder.root.setOnClickListener { addNewProfileListener?.invoke() }
    holder.editIcon.setVisibility(View.GONE)
  }

  private fun bindProfile(
    holder: ProfileViewHolder,
    profile: UserProfile
  ) {
    holder.root.setOnClickListener {
      profileSelectedListener?.invoke(profile)
    }
    // Profiles without an avatar show the default person placeholder.
    imageLoader.loadImage(profile.avatar?.url, holder.avatar, R.drawable.personcircle)
    holder.name.setText(profile.name)
    holder.editIcon.setVisibility(if (isEditable(profile)) View.VISIBLE else View.GONE)
    updateSelectionIndicator(holder, profile)
  }

  private fun setItemClickable(holder: ProfileViewHolder, enable: Boolean) {
    holder.itemView.setEnabledRecursive(enable)
  }

  private fun updateSelectionIndicator(
    holder: ProfileViewHolder,
    profile: UserProfile
  ) {
    // With the default of -1, no row shows as selected unless a profile has id -1.
    val isSelected = selectedProfileId == profile.id
    if (isSelected) {
      holder.selectedIndicator.setVisibility(View.VISIBLE)
      holder.unselectedIndicator.setVisibility(View.GONE)
    } else {
      holder.selectedIndicator.setVisibility(View.GONE)
      holder.unselectedIndicator.setVisibility(View.VISIBLE)
    }
  }

  /**
   * Set the item click state and refreshes all items with it.
   *
   * @param enable if true enables item clicks, otherwise disables them
   */
  fun setItemClickEnabled(enable: Boolean) {
    itemClickEnabled = enable
    if (enable) {
      // Both click payloads end up applying itemClickEnabled, so they only trigger a partial
      // rebind of the click state.
      notifyItemRangeChanged(0, items.size, PayloadType.ENABLE_ITEM_CLICK)
    } else {
      notifyItemRangeChanged(0, items.size, PayloadType.DISABLE_ITEM_CLICK)
    }
  }

  override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
    val item = items[position]
    when (item) {
      is UserProfile -> bindProfile(holder, item)
      is ProgressItem -> bindAddProfileItem(holder, item)
    }

    // Applied after every full bind, so recycled holders keep the current click state.
    setItemClickable(holder, itemClickEnabled)
  }

  /**
   * When several payloads are merged into one bind, selection is applied first, then click state.
   */
  override fun onBindViewHolder(holder: ProfileViewHolder, position: Int, payloads: MutableList<Any>) {
    Logger.e("onBindViewHolder($holder, $position, $payloads)")
    if (payloads.isNotEmpty()) {
      val item = items[position]
      if (payloads.contains(PayloadType.ITEM_SELECTION_PAYLOAD)) {
        // The add-profile row has no selection indicator, so it is skipped.
        if (item is UserProfile) {
          updateSelectionIndicator(holder, item)
        }
      }
      when {
        payloads.contains(PayloadType.ENABLE_ITEM_CLICK) -> {
          setItemClickable(holder, itemClickEnabled)
        }
        payloads.contains(PayloadType.DISABLE_ITEM_CLICK) -> {
          setItemClickable(holder, itemClickEnabled)
        }
      }
    } else {
      // An empty payload list means a full rebind, and the base class sends it to the two-argument
      // onBindViewHolder.
      super.onBindViewHolder(holder, position, payloads)
    }
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): ProfileViewHolder {
    // No view type is declared, so every row inflates this layout.
    val view = parent.context.inflateView(R.layout.fragment_profile_select, parent, false)
    return ProfileViewHolder(view)
  }

  /**
   * Set the callback for when profile is selected, or new profile addition is requested.
   *
   * @param onProfileSelected Called when a profile is tapped
   * @param onAddNewProfileClicked Called when the new profile holder is tapped
   */
  fun setCallbacks(
    onProfileSelected: (UserProfile) -> Unit,
    onAddNewProfileClicked: () -> Unit
  ) {
    profileSelectedListener = onProfileSelected
    addNewProfileListener = onAddNewProfileClicked
  }

  /**
   * Marks the given profile as the selected one.
   *
   * @param profile selected profile
   */
  fun setSelectedProfile(profile: UserProfile) {
    selectedProfileId = profile.id
    // The whole range is notified because the position of the previously selected profile is not
    // kept.
    notifyItemRangeChanged(0, items.size, PayloadType.ITEM_SELECTION_PAYLOAD)
  }

  /**
   * Sets the updated profile list to adapter.
   *
   * @param newItems List of profiles to set to adapter
   * @param selectedProfile Currently selected profile
   */
  fun updateProfiles(newItems: List<ListItem>, selectedProfile: UserProfile) {
    items.clear()
    items.addAll(newItems)
    selectedProfileId = selectedProfile.id
    // A full rebind also reapplies the selection and the click state to every row.
    notifyDataSetChanged()
  }

  override fun getItemCount(): Int {
    return items.size
  }

  companion object {
    /**
     * Private, so only this adapter can post these payloads and match them in onBindViewHolder.
     */
    private enum class PayloadType {
      ITEM_SELECTION_PAYLOAD,
      DISABLE_ITEM_CLICK,
      ENABLE_ITEM_CLICK
    }
  }
}
