/*
 * Renders library sections, each a header with a title, an optional subtitle and a see-all button
 * above a horizontal LibraryCardAdapter list, plus an empty-state text shown when the section has
 * no items. Sections go through an AsyncListDiffer using LibraryDiffCallback, seeded with the
 * constructor's list. Each view holder owns its own card adapter and layout manager, and every
 * bind submits the section's items to that adapter again. Icon taps on a card are passed upward
 * with the section's position at click time placed before the card's position.
 */
package app.library

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.strings.StringKey
import strings.getTranslationName
import app.util.AppResources
import util.booleanToVisibility
import com.fenrivex.AppContainer
import com.fenrivex.R
import com.fenrivex.model.common.data.LibraryType

class LibraryListAdapter(
  libraryLists: List<LibraryListViewData>,
  private val appResources: AppResources = AppContainer.instance().resources
) :
  RecyclerView.Adapter<LibraryListAdapter.SectionViewHolder>() {

  /**
   * Read when the see-all button is tapped, so it can be set after binding.
   */
  private var onMoreClicked: ((LibraryListViewData) -> Unit)? = null
  private var onLibraryClicked: ((LibraryItem) -> Unit)? = null
  private var onLibraryIconClicked: ((listIndex: Int, itemIndex: Int, libraryItem: LibraryItem) -> Unit)? =
    null

  /**
   * Sections count as the same when type and title match, and as unchanged only if the subtitle
   * and more also match and every old card is still present.
   */
  private val differ = AsyncListDiffer(this, LibraryDiffCallback())

  class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.textTitle)
    val subtitleView: TextView = itemView.findViewById(R.id.textSubtitle)
    val seeAllButton: Button = itemView.findViewById(R.id.buttonSeeAll)
    val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)
    // Each holder keeps its own LayoutManager, because one LayoutManager instance cannot serve two
    // RecyclerViews at once.
    val layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
    val cardAdapter = LibraryCardAdapter()
    val emptyStateView: TextView = itemView.findViewById(R.id.textEmptyState)

    // These edits change only this holder's cards, not the section's items in differ.currentList,
    // so a later rebind submits library.items again and replaces the edit.
    fun updateItemAt(position: Int, item: LibraryItem) {
      cardAdapter.replaceItemAt(position, item)
    }

    fun removeLibrary(id: String) {
      cardAdapter.removeLibrary(id)
    }

    fun setLibraryEnabled(id: String, isEnabled: Boolean) {
      cardAdapter.setLibraryEnabled(id, isEnabled)
    }
  }

  /**
   * The constructor's list is submitted right away, so sections appear without a separate
   * submitList call.
   */
  init {
    differ.submitList(libraryLists)
  }

  fun setListeners(
    onMoreClicked: ((LibraryListViewData) -> Unit)?,
    onLibraryClicked: ((LibraryItem) -> Unit)?,
    onLibraryIconClicked: ((listIndex: Int, itemIndex: Int, libraryItem: LibraryItem) -> Unit)?
  ) {
    this.onMoreClicked = onMoreClicked
    this.onLibraryClicked = onLibraryClicked
    this.onLibraryIconClicked = onLibraryIconClicked
  }

  fun submitList(newItems: List<LibraryListViewData>) {
    differ.submitList(newItems)
  }

  override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
    val library = differ.currentList[position]
    holder.titleView.text = library.title
    holder.subtitleView.text = library.subtitle
    // A null subtitle leaves the TextView empty, so both null and blank subtitles hide the view.
    holder.subtitleView.visibility = booleanToVisibility(holder.subtitleView.text.isNotBlank())
    holder.seeAllButton.text =
      appResources.getString(getTranslationName(StringKey.general_see_all_button))
    // See-all appears only with a link and hide set to false; otherwise its listener is cleared as
    // well, because a recycled holder may still carry an earlier section's listener.
    if (library.more?.link != null && !library.more.hide) {
      holder.seeAllButton.setOnClickListener {
        onMoreClicked?.invoke(library)
      }
      holder.seeAllButton.isVisible = true
    } else {
      holder.seeAllButton.setOnClickListener(null)
      holder.seeAllButton.isVisible = false
    }

    // The holder's own layout manager and adapter are attached on every bind. Nested scrolling is
    // turned off for the inner horizontal list.
    holder.recyclerView.layoutManager = holder.layoutManager
    holder.recyclerView.adapter = holder.cardAdapter
    holder.recyclerView.isNestedScrollingEnabled = false
    // On a recycled holder this replaces the previous section's cards with a diff against them.
    holder.cardAdapter.submitList(library.items)
    // onLibraryClicked is passed by value here, so a listener set after this bind reaches these
    // cards only once the section is bound again.
    holder.cardAdapter.setListeners(
      onLibraryClicked = onLibraryClicked,
      onLibraryIconClicked = libraryIconClickListener(position)?.let {
        { itemPosition: Int, item: LibraryItem ->
          val listPosition = holder.bindingAdapterPosition
          if (listPosition != RecyclerView.NO_POSITION) {
            onLibraryIconClicked?.invoke(listPosition, itemPosition, item)
          }
        }
      }
    )
    // The empty-state text is always filled in, but the view is visible only when the section has
    // no cards.
    holder.emptyStateView.text = emptyStateSubtitle(library)
    holder.emptyStateView.visibility = booleanToVisibility(library.items.isEmpty())
  }

  // Looks up the current icon listener on every click and prepends the list's position
  private fun libraryIconClickListener(listPosition: Int): ((Int, LibraryItem) -> Unit)? {
    // Returns null when no icon listener is set, so callers can skip installing a card callback.
    return if (onLibraryIconClicked != null) {
      { itemPosition: Int, item: LibraryItem ->
        onLibraryIconClicked?.invoke(listPosition, itemPosition, item)
      }
    } else {
      null
    }
  }

  override fun getItemCount() = differ.currentList.size

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    val view = inflater.inflate(R.layout.item_library_list, parent, false) as ViewGroup
    return SectionViewHolder(view)
  }

  /**
   * Each LibraryType maps to its own translated empty-state subtitle; the when covers every type
   * with no else branch.
   */
  private fun emptyStateSubtitle(library: LibraryListViewData): String {
    return when (library.type) {
      LibraryType.FOLLOWS -> appResources.getString(getTranslationName(StringKey.kiosk_no_follows_subtitle))
      LibraryType.FAVORITES -> appResources.getString(getTranslationName(StringKey.kiosk_no_favorites_subtitle))
      LibraryType.BOOKMARKS -> appResources.getString(getTranslationName(StringKey.kiosk_no_bookmarks_subtitle))
      LibraryType.HIDDEN_TITLES -> appResources.getString(getTranslationName(StringKey.kiosk_no_hidden_titles_subtitle))
    }
  }
}
