/*
 * Shows an optional title above a group of rubric chips taken from a RubricListViewData. Chips
 * come from two ChipPools: outlined ones for rubrics with a color and filled ones for rubrics
 * without. On each bind both pools are released and the chip group is emptied, then one chip is
 * added per rubric. Chip clicks go to the listener stored by setOnRubricClicked, while the
 * content-item listener setters do nothing.
 */
package app.ui.holder

import com.fenrivex.R
import app.image.ImageLoader
import actions.BaseContentViewHolder
import actions.ContentActionsHandler
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.util.AppResources
import app.util.setChipTitleAndColor
import app.viewdata.ContentItem
import app.viewdata.RubricListViewData
import app.viewdata.ViewData
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.fenrivex.model.common.data.Rubric

/**
 * ViewHolder that renders a title and rubric chips.
 */
class TitledRubricsViewHolder(itemView: View, private val imageLoader: ImageLoader, private val appResources: AppResources) :
    BaseItemViewHolder(itemView) {

  private val titleView: AppCompatTextView = itemView.findViewById(R.id.titled_rubrics_title)
  private val chipGroup: ChipGroup = itemView.findViewById(R.id.titled_rubrics_chip_group)

  private var onRubricClicked: ((Rubric) -> Unit)? = null

  /**
   * There is one pool per chip style, since a pool creates chips in a single style.
   */
  private val outlinedChipFactory = ChipPool(context = itemView.context, isOutlined = true)
  private val filledChipFactory = ChipPool(context = itemView.context, isOutlined = false)

  /**
   * Returns a chip from either the outlined or filled factory based on [isOutlined].
   */
  private fun createChip(isOutlined: Boolean): Chip =
      if (isOutlined) outlinedChipFactory.acquire() else filledChipFactory.acquire()

  /**
   * Configures a chip from [rubric] data and adds it to [chipGroup].
   */
  private fun bindRubric(rubric: Rubric) {
    // Rubrics with a color get outlined chips; rubrics without one get filled chips.
    val hasColor = rubric.color != null
    val chip = createChip(hasColor)
    chip.setChipTitleAndColor(rubric.name, rubric.color)

    // The holder's listener field is read at click time, so replacing the listener after bind
    // affects chips already shown.
    chip.setOnClickListener { view ->
      onRubricChipClicked(this@TitledRubricsViewHolder, rubric, view)
    }
    chipGroup.addView(chip)
  }

  /**
   * Notifies the rubric click listener, if configured.
   */
  private fun onRubricChipClicked(holder: TitledRubricsViewHolder, rubric: Rubric, view: View) {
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
    // The cast throws if the item is not a RubricListViewData.
    val titledRubrics = item as RubricListViewData
    titleView.text = item.title
    // A blank title hides the title view entirely instead of leaving an empty gap.
    titleView.visibility = if (titledRubrics.title.isNotBlank()) View.VISIBLE else View.GONE

    // Both pools are released and old chips are removed before the new ones are added, so
    // rebinding never duplicates chips and an empty rubric list leaves the group empty.
    outlinedChipFactory.releaseAll()
    filledChipFactory.releaseAll()
    chipGroup.removeAllViews()
    titledRubrics.rubrics.forEach { bindRubric(it) }
  }

companion object
}
