/*
 * Renders a RubricListViewData as a group of chips, one per rubric. Chips come from two ChipPools:
 * outlined ones for rubrics with a color and filled ones for rubrics without. Each bind releases
 * both pools and empties the group before adding a chip per rubric. Chip clicks go to the listener
 * set through setOnRubricClicked, while the content-item listener setters do nothing.
 */
package app.ui.holder

import com.fenrivex.R
import app.image.ImageLoader
import actions.BaseContentViewHolder
import actions.ContentActionsHandler
import android.view.View
import app.util.AppResources
import app.util.setChipTitleAndColor
import app.util.setTopPadding
import app.viewdata.ContentItem
import app.viewdata.RubricListViewData
import app.viewdata.ViewData
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.fenrivex.model.common.data.Rubric

/**
 * ViewHolder that renders rubric chips in a [ChipGroup].
 */
class RubricsViewHolder(itemView: View, private val imageLoader: ImageLoader, private val appResources: AppResources) :
    BaseItemViewHolder(itemView) {

  private val chipGroup: ChipGroup = itemView.findViewById(R.id.rubrics_chip_group)
private var onRubricClicked: ((Rubric) -> Unit)? = null

  /**
   * There are separate pools because the outlined style is fixed when a pool is created, so each
   * style draws from its own set.
   */
  private val outlinedChipFactory = ChipPool(context = itemView.context,isOutlined = true)
  private val filledChipFactory = ChipPool(context = itemView.context,isOutlined = false)

  init {
    chipGroup.setTopPadding(itemView.context.resources.getDimension(R.dimen.largePadding).toInt())
  }

  /**
   * Returns a chip from either the outlined or filled factory based on [isOutlined].
   */
  private fun createChip(isOutlined: Boolean): Chip =
      if (isOutlined) outlinedChipFactory.acquire() else filledChipFactory.acquire()

  /**
   * Configures a chip from [rubric] data and adds it to [chipGroup].
   */
  private fun bindRubric(rubric: Rubric) {
    // A non-null color selects the outlined pool; otherwise a filled chip is used.
    val hasColor = rubric.color != null
    val chip = createChip(hasColor)

    chip.setChipTitleAndColor(rubric.name, rubric.color)
    // The listener is read from the field at click time, so a listener set after bind still
    // applies.
    chip.setOnClickListener { view ->
      onRubricChipClicked(this@RubricsViewHolder, rubric, view)
    }
    chipGroup.addView(chip)
  }

  /**
   * Notifies the rubric click listener, if configured.
   */
  private fun onRubricChipClicked(holder: RubricsViewHolder, rubric: Rubric, view: View) {
    holder.onRubricClicked?.invoke(rubric)
  }

  /**
   * Left empty because this holder has no nested content items.
   */
  override fun setOnChildActionClicked(clickListener: ((BaseContentViewHolder, ContentItem) -> Unit)?) {
  }

  override fun setOnChildClicked(clickListener: ((ContentItem) -> Unit)?) {
  }

  override fun setChildContentActionsHandler(handler: ContentActionsHandler?) {
  }

  override fun setOnRubricClicked(listener: ((Rubric) -> Unit)?) {
    onRubricClicked = listener
  }

  override fun bind(item: ViewData, onItemClicked: ((ViewData) -> Unit)?) {
    val rubricsData = item as RubricListViewData

    // Releasing both pools and clearing the group first means only the current rubrics are shown;
    // an empty list leaves the group empty.
    outlinedChipFactory.releaseAll()
    filledChipFactory.releaseAll()
    chipGroup.removeAllViews()

    rubricsData.rubrics.forEach { bindRubric(it) }
  }

companion object
}
