/*
 * Binds a MagazineListViewData into a shelf with a title, an optional subtitle, a row of rubrics,
 * a see-all button, an optional countdown and a horizontal list of content items. Each list runs
 * in its own nested RecyclerView with a horizontal LinearLayoutManager. Child-listener setters
 * either pass straight to the nested adapters or are stored in fields that bind reads later, so
 * setListPosition and setOnChildScrolled must be called before bind to take effect. bind also
 * restores the saved scroll position and re-registers a scroll listener that reports back through
 * onChildScrolled. bindWithPayloads handles partial updates without a full rebind.
 */
package app.ui.holder

import com.fenrivex.R
import app.image.ImageLoader
import actions.BaseContentViewHolder
import actions.ContentActionsHandler
import actions.ContentAdapter
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.ShelfStyle
import app.list.ContentPayload
import app.strings.StringKey
import app.strings.TranslationNames
import app.tracking.TimestampParser
import app.tracking.utc
import rubrics.RubricsAdapter
import app.util.AppResources
import app.util.setBackgroundColorSafe
import app.util.setIconTintSafe
import app.util.setTextColorSafe
import app.viewdata.ContentItem
import app.viewdata.ListPosition
import app.viewdata.MagazineListViewData
import app.viewdata.ViewData
import com.google.android.material.button.MaterialButton
import com.fenrivex.model.common.data.Rubric
import com.fenrivex.presentation.common.views.DaysCountDownView

/**
 * ViewHolder for carousel shelves with category title, rubrics, and horizontal content scroll.
 */
class CarouselViewHolder(itemView: View, private val imageLoader: ImageLoader, private val magazineWithTitle: Boolean, val appResources: AppResources) :
    BaseItemViewHolder(itemView) {

  private val itemContainer: ConstraintLayout = itemView.findViewById(R.id.item_container)
  private val titleView: TextView = itemView.findViewById(R.id.card_title)
  private val subtitleView: TextView = itemView.findViewById(R.id.subtitle)
  private val seeAllButton: MaterialButton = itemView.findViewById(R.id.button_see_all)

  private val itemsRecycler: RecyclerView = itemView.findViewById(R.id.items_recycler_view)
  private val rubricsRecycler: RecyclerView = itemView.findViewById(R.id.rubrics_recycler_view)

  /**
   * withTitle reads the overridden isListenersAttached getter, which returns the constructor
   * property magazineWithTitle; that property is already assigned when this initializer runs.
   */
  private val itemsAdapter =
      ContentAdapter(
          content = emptyList(),
          withTitle = isListenersAttached
      )
  private val itemsLayoutManager = LinearLayoutManager(itemsRecycler.context, LinearLayoutManager.HORIZONTAL, false)

  private val rubricsAdapter = RubricsAdapter(emptyList(), rtl = false)
  private val rubricsLayoutManager = LinearLayoutManager(rubricsRecycler.context, LinearLayoutManager.HORIZONTAL, false)

  private val countDownView :DaysCountDownView= itemView.findViewById(R.id.countDownView)

  /**
   * Stored until bind passes it to attachChildScrollListener; if it is still null at that point,
   * the new scroll listener gets null.
   */
  private var onChildScrolled: ((Long, ListPosition) -> Unit)? = null
  /**
   * Saved scroll state read by restoreScrollPosition during bind; null means no restore.
   */
  private var listPosition: ListPosition? = null

  /**
   * Kept so the listener can be removed on recycle and before each rebind; otherwise listeners
   * would pile up on the reused RecyclerView.
   */
  private var itemsScrollListener: RecyclerView.OnScrollListener? = null

  /**
   * The bound magazine's presentation, which bindWithPayloads compares with the carousel style
   * before removing a group.
   */
  private var groupId: String? = null

  init {
    itemsRecycler.layoutManager = itemsLayoutManager
    itemsRecycler.adapter = itemsAdapter
    // With nested scrolling off, the horizontal lists do not take part in the parent's
    // nested-scroll handling.
    itemsRecycler.isNestedScrollingEnabled = false
    rubricsRecycler.layoutManager = rubricsLayoutManager
    rubricsRecycler.adapter = rubricsAdapter
    rubricsRecycler.isNestedScrollingEnabled = false

  }

  /**
   * Restores the previously saved scroll offset once a nested item is bound.
   */
  private fun restoreScrollPosition() {
    val savedPosition = listPosition ?: return
    val position = savedPosition.position
    val offset = savedPosition.offset

    // A negative position means nothing to restore. The scroll is deferred to the item-bound
    // callback so it runs once items are bound. For example, position 3 with offset -40 puts item
    // 3's start 40 px before the list's start edge.
    if (position >= 0) {
      itemsAdapter.setOnItemBoundListener {
        itemsLayoutManager.scrollToPositionWithOffset(position, offset)
      }
    }
  }

  /**
   * Forwards item clicks to [onItemClicked] when provided.
   */
  private fun onTitleClicked(onItemClicked: ((ViewData) -> Unit)?, item: ViewData, view: View) {
    onItemClicked?.invoke(item)
  }

  /**
   * Forwards see-all button clicks to [onItemClicked].
   */
  private fun onSeeAllClicked(onItemClicked: ((ViewData) -> Unit)?, item: ViewData, view: View) {
    onItemClicked?.invoke(item)
  }

  /**
   * Adjusts horizontal items padding depending on whether titles are displayed.
   */
  private fun applyItemsPadding(withTitle: Boolean) {
    val horizontalPadding = if (withTitle) {
      itemsRecycler.resources.getDimension(R.dimen.activity_horizontal_margin).toInt()
    } else {
      itemsRecycler.resources.getDimension(R.dimen.smallPadding).toInt()
    }
    itemsRecycler.setPadding(horizontalPadding, itemsRecycler.paddingTop, horizontalPadding, itemsRecycler.paddingBottom)
  }
  /**
   * The view is reset as well as hidden, so a recycled holder keeps no earlier timer state.
   */
  private fun hideCountDown(){
    countDownView.visibility=View.GONE
    countDownView.reset()

  }
  private fun showCountDown(item: MagazineListViewData) {
    countDownView.visibility=View.VISIBLE
    countDownView.reset()
    val le = item.limitedEditions
    if (le != null) {
      // A null from the parser becomes 0L. timeLeft is then roughly minus the current epoch millis
      // and is passed to start unchanged. If expiry is 90 000 ms after now, start(90000) is
      // called.
      val expiresAt = TimestampParser(le.expiresAt, utc()).getTimeMillis() ?: 0L
      val timeLeft = expiresAt - System.currentTimeMillis()
      countDownView.start(timeLeft)
    } else {
      // A limited-editions flag without limitedEditions data leaves the view visible but stopped.
      countDownView.stop()
    }
  }

  /**
   * Binds [rubrics] to the nested rubrics RecyclerView and toggles its visibility.
   */
  private fun bindRubrics(rubrics: List<Rubric>) {
    rubricsAdapter.setRubrics(rubrics)
    // An empty rubric list hides the row entirely.
    rubricsRecycler.visibility = if (rubrics.isNotEmpty()) View.VISIBLE else View.GONE
  }

  override fun onRecycled() {
    super.onRecycled()
    // Mirrors the removal in bind so a recycled holder stops reporting scrolls for its old item.
    itemsScrollListener?.let { itemsRecycler.removeOnScrollListener(it) }
  }

  override fun onDetached() {
    super.onDetached()
    // Halts any fling still running when the holder leaves the window.
    itemsRecycler.stopScroll()
  }

  override val isListenersAttached: Boolean
    get() = magazineWithTitle

  override fun setOnChildActionClicked(clickListener: ((BaseContentViewHolder, ContentItem) -> Unit)?) {
    itemsAdapter.setOnActionClickListener(clickListener)
  }

  override fun setOnChildClicked(clickListener: ((ContentItem) -> Unit)?) {
    itemsAdapter.setOnContentClickListener(clickListener)
  }

  override fun setChildContentActionsHandler(handler: ContentActionsHandler?) {
    itemsAdapter.setContentActionsHandler(handler)
  }

  override fun setListPosition(listPosition: ListPosition) {
    this.listPosition = listPosition
  }

  override fun setOnChildScrolled(listener: ((Long, ListPosition) -> Unit)?) {
    this.onChildScrolled = listener
  }

  override fun setOnRubricClicked(listener: ((Rubric) -> Unit)?) {
    rubricsAdapter.setOnRubricClicked(listener)
  }

  /**
   * The cast throws if the item is not a MagazineListViewData. The order matters: the old
   * item-bound listener is cleared first, then restoreScrollPosition registers a new one, and only
   * then are items set, so the restore fires for the new content.
   */
  override fun bind(item: ViewData, onItemClicked: ((ViewData) -> Unit)?) {
    val magazine = item as MagazineListViewData
    groupId = magazine.presentation
    itemsAdapter.clearOnItemBoundListener()
    restoreScrollPosition()
    itemsAdapter.setItems(magazine.content)

    titleView.text = item.title
    // Only category shelves get a clickable title. In the else branch isClickable is also reset,
    // because setting a listener earlier marked the view clickable.
    if (magazine.isCategory) titleView.setOnClickListener{
      onTitleClicked(onItemClicked, item, it)
    } else {
      titleView.setOnClickListener(null)
      titleView.isClickable = false
    }
    subtitleView.text = item.subtitle
    // Visibility uses the text after assignment, so a null or whitespace-only subtitle is hidden.
    subtitleView.visibility = if (subtitleView.text.isNotBlank()) View.VISIBLE else View.GONE

    bindRubrics(magazine.rubrics)
    seeAllButton.visibility = if (magazine.hasVisibleMore()) View.VISIBLE else View.GONE
    seeAllButton.text = appResources.getString(TranslationNames.getTranslationName(StringKey.general_see_all_button))
    val more = magazine.more
    // Colors are applied only when given. With a null linkColor or arrowColor, the button keeps
    // whatever color it already has.
    more?.linkColor?.let {
      seeAllButton.setTextColorSafe(it, R.color.colorPrimary)
    }

    more?.arrowColor?.let {
      seeAllButton.setIconTintSafe(it, R.color.colorPrimary)
    }
    seeAllButton.setOnClickListener {
      onSeeAllClicked(onItemClicked, item, it)
    }
    // The timer is shown only when both flags are true; otherwise it is hidden and reset.
    if (magazine.isLimitedEditions &&magazine.showLimitedEditionsTimer) {
     showCountDown(magazine)
    } else {
      hideCountDown()
    }

    itemContainer.setBackgroundColorSafe(item.backgroundColor, R.color.white)
    titleView.setTextColorSafe(item.fontColor, R.color.colorPrimaryText)
    subtitleView.setTextColorSafe(item.subtitleColor, R.color.grey)

    // Removes the previous listener before attaching a new one keyed to this item's id. The
    // returned listener is stored for later removal.
    itemsScrollListener?.let { itemsRecycler.removeOnScrollListener(it) }
    itemsScrollListener = itemsRecycler.attachChildScrollListener(
        linearLayoutManager = itemsLayoutManager,
        keepId = item.id,
        onChildScrolled = onChildScrolled,
    )

    // Padding follows magazineWithTitle, the same flag passed to the adapter as withTitle.
    applyItemsPadding(isListenersAttached)
  }

override fun bindWithPayloads(item: ViewData, payloads: List<Any>) {
  // The matching payload string itself is forwarded to notifyAllChanged; other payloads are
  // ignored here.
  payloads.firstOrNull { it is String && it == "icon_button_state_updated" }
      ?.let { itemsAdapter.notifyAllChanged(it) }

  val groupRemoved = payloads.firstOrNull { it is ContentPayload && it.tag == "publication_group_removed" } as? ContentPayload
  // A group is removed only when a removal payload exists and this holder is bound to the carousel
  // presentation. The payload's value identifies the group.
  if (groupRemoved == null || groupId != ShelfStyle.CAROUSEL.presentation) return
  itemsAdapter.removePublicationGroup(groupRemoved.value)
}

companion object
}
