/*
 * Feeds ViewData rows into a RecyclerView through an AsyncListDiffer, with view holders built by
 * ItemViewHolderFactory. Callers set listeners, then replace rows through updateItems or
 * replaceBanner. Every bind reads from the differ's current list and hands the stored listeners to
 * the holder. Carousel-style holders report their scroll positions, which are kept per item id and
 * restored on rebind. Payloads from addPayload go to all rows at once, and ContentPayload ones are
 * also replayed on later full binds.
 */
package app.ui.holder

import actions.BaseContentViewHolder
import actions.ContentActionsHandler
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import app.list.ContentPayload
import app.util.AppResources
import app.viewdata.BannerViewData
import app.viewdata.ContentItem
import app.viewdata.ListPosition
import app.viewdata.ViewData
import app.viewdata.defaultViewData
import app.image.ImageLoader
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.Rubric

typealias ContentListClickListener = (ViewData) -> Unit
typealias ContentClickListener = (ContentItem) -> Unit
typealias ContentActionListener = (BaseContentViewHolder, ContentItem) -> Unit

open class ContentListAdapter(
  contentLists: List<ViewData>,
  imageLoader: ImageLoader = AppContainer.instance.imageLoader,
  private val magazineWithTitle: Boolean = false,
  childrenScrollStates: Map<Long, ListPosition>? = null,
  appResources: AppResources = AppContainer.instance.resources
) : RecyclerView.Adapter<BaseItemViewHolder>() {

  private val asyncListDiffer = AsyncListDiffer(this, ContentDiffCallback())
  /**
   * Holds the ContentPayload instances received by addPayload. Nothing here removes them, so every
   * later full bind replays all of them after bind.
   */
  private val pendingPayloads = mutableListOf<Any>()
  private val viewHolderFactory = ItemViewHolderFactory(imageLoader, appResources)
  /**
   * Stores the last scroll position of each carousel row, keyed by the row's ViewData id. A row
   * scrolled to position 5 comes back at 5 after its holder is recycled and rebound.
   */
  private val childrenScrollStates = mutableMapOf<Long, ListPosition>()
  private var childScrollListener: ((Long, ListPosition) -> Unit)? = null
  private var contentListClickListener: ContentListClickListener? = null
  private var contentClickListener: ContentClickListener? = null
  private var contentActionListener: ContentActionListener? = null
  private var rubricClickListener: ((Rubric) -> Unit)? = null
  private var childContentActionsHandler: ContentActionsHandler? = null


  fun setActionListeners(onContentListClicked: ContentListClickListener?,
                         onContentClicked: ContentClickListener? = null,
                         onContentActionClicked: ContentActionListener? = null,
                         onChildScrolled: ((Long, ListPosition) -> Unit)? = null
  ) {
    contentListClickListener = onContentListClicked
    contentClickListener = onContentClicked
    contentActionListener = onContentActionClicked
    childScrollListener = onChildScrolled
  }

  fun setChildContentActionsHandler(childContentActionsHandler: ContentActionsHandler?) {
    this.childContentActionsHandler = childContentActionsHandler
  }

  init {
    asyncListDiffer.submitList(contentLists)
    // Copies the given entries into the adapter's own map, so later changes to the caller's map
    // are not seen here.
    childrenScrollStates?.let { this.childrenScrollStates.putAll(it) }
  }


  fun updateItems(newItems: List<ViewData>, keepBanner: Boolean = true, updateCallback: Runnable? = null) {
    val list = mutableListOf<ViewData>()

    // Banners from the current list go ahead of the new items, so a current list [banner, A, B]
    // updated with [C] becomes [banner, C]. With keepBanner false it becomes [C].
    if (keepBanner) {
      val currentItems = asyncListDiffer.currentList
      currentItems.filterIsInstance<BannerViewData>().let {
        if (it.isNotEmpty()) {
          list.addAll(it)
        }
      }

    }

    list.addAll(newItems)
    // The diff runs off the main thread, and updateCallback runs only after the new list is
    // committed, so itemCount reflects the new list only from that point.
    asyncListDiffer.submitList(list, updateCallback)

  }


  fun clearScrollStates() {
    childrenScrollStates.clear()
  }


  /**
   * Drops only the first banner found and puts the new one at index 0, so [A, banner, B] becomes
   * [new, A, B].
   */
  fun replaceBanner(banner: BannerViewData) {
    val list = asyncListDiffer.currentList.toMutableList()
    val existingBanner = list.find { it is BannerViewData }
    if (existingBanner != null) {
      list.remove(existingBanner)
    }
    list.add(0, banner)
    asyncListDiffer.submitList(list)
  }

  fun setRubricClickListener(onRubricClicked: ((Rubric) -> Unit)?) {
    rubricClickListener = onRubricClicked
  }

  fun addPayload(payload: Any){
    if (payload is ContentPayload){
      pendingPayloads += payload
    }

    // Every payload, stored or not, triggers a partial rebind of all rows currently in the list.
    notifyItemRangeChanged(0, itemCount, payload)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseItemViewHolder {
    return viewHolderFactory.createViewHolder(parent, viewType, magazineWithTitle)
  }

  /**
   * Remember last scroll position of child (which is carousel) to bind it later
   * @see bindChildScrollState
   */
  private fun rememberChildScrollState(id: Long, position: ListPosition) {
    childrenScrollStates[id] = position
    childScrollListener?.invoke(id, position)
  }

  /**
   * Remembers last scroll state of child (which is carousel),
   * bind it to holder.
   */
  private fun bindChildScrollState(holder: BaseItemViewHolder, position: Int) {
    val id = asyncListDiffer.currentList[position].id
    holder.setListPosition(childrenScrollStates[id] ?: defaultViewData())
  }

  private fun needsScrollRestore(holder: BaseItemViewHolder): Boolean {
    return holder is CarouselViewHolder ||
      holder is ArticleCarouselViewHolder ||
      holder is ChildCarouselViewHolder
  }

  override fun getItemCount(): Int = asyncListDiffer.currentList.size

  override fun onBindViewHolder(holder: BaseItemViewHolder, position: Int) {
    val item = asyncListDiffer.currentList[position]

    holder.setOnChildScrolled { id, lastPosition -> rememberChildScrollState(id, lastPosition) }
    holder.setOnRubricClicked(rubricClickListener)
    holder.setOnChildClicked(contentClickListener)
    holder.setOnChildActionClicked(contentActionListener)
    holder.setChildContentActionsHandler(childContentActionsHandler)

    // Only the three carousel holder types get a stored position, and a row with no stored entry
    // gets defaultViewData().
    if (needsScrollRestore(holder)) {
      bindChildScrollState(holder, position)
    }

    holder.bind(item, contentListClickListener)

    if (pendingPayloads.isNotEmpty()) {
      val currentItem = asyncListDiffer.currentList[position]
      holder.bindWithPayloads(currentItem, pendingPayloads)
    }

  }

  /**
   * A non-empty payload list means a partial update, so the full bind is skipped. An empty list
   * falls back to super, which calls the two-argument onBindViewHolder.
   */
  override fun onBindViewHolder(holder: BaseItemViewHolder, position: Int, payloads: MutableList<Any>) {
    if (payloads.isNotEmpty()) {
      val item = asyncListDiffer.currentList[position]
      holder.bindWithPayloads(item, payloads)
    } else {
      super.onBindViewHolder(holder, position, payloads)
    }
  }

  override fun getItemViewType(position: Int): Int {
    return viewHolderFactory.getItemViewType(asyncListDiffer.currentList[position])
  }

  override fun onViewRecycled(holder: BaseItemViewHolder) {
    super.onViewRecycled(holder)
    holder.onRecycled()
  }

  override fun onViewDetachedFromWindow(holder: BaseItemViewHolder) {
    super.onViewDetachedFromWindow(holder)
    holder.onDetached()
  }
}
