/*
 * Shows a titled group of up to two chart entries from a ChartViewData. The group background,
 * title and each ChartItemView are filled on bind, after the async layout is ready. Each shown
 * chart gets its card size, label, title, badge and cover set. Clicks on the card or the
 * publication name report that chart.
 */
package actions

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.card.MaterialCardView
import com.fenrivex.R
import com.fenrivex.presentation.common.views.ChartItemView
import app.image.ImageLoader
import app.list.InflatableFrameLayout
import app.util.booleanToVisibility
import app.util.setBackgroundColorSafe
import app.util.toGoneVisibility
import app.viewdata.ChartViewData
import app.viewdata.ContentItem
import app.viewdata.MagazineDocumentViewData

class ChartGroupViewHolder(
    asyncView: InflatableFrameLayout,
    val imageLoader: ImageLoader
) : BaseContentViewHolder(R.layout.single_item_chart_group_layout, asyncView) {

    private lateinit var chartGroupView: View
    private lateinit var chartGroupTitleView: AppCompatTextView
    private lateinit var firstChartItemView: ChartItemView
    private lateinit var secondChartItemView: ChartItemView

    override fun bindViews(view: View) {
        with(view) {
            chartGroupView = findViewById(R.id.chart_group_view)
            chartGroupTitleView = findViewById(R.id.chart_group_title)
            firstChartItemView = findViewById(R.id.chart_one_view)
            secondChartItemView = findViewById(R.id.chart_two_view)
        }
    }

    override fun bindItem(item: ContentItem, onItemClicked: ((ContentItem) -> Unit)?) {
        with(item as ChartViewData) {
            // R.color.white is passed as the fallback colour.
            chartGroupView.setBackgroundColorSafe(backgroundColor, R.color.white)
            chartGroupTitleView.text = chartTitle

            // Example: with 0 charts the first view is gone and the second hidden, with 1 only the
            // first shows, and with 2 both show. Charts from the third onward are never shown.
            val chartsIsEmpty = charts.isEmpty()
            val showSecondChart = charts.size >= 2
            firstChartItemView.visibility = chartsIsEmpty.toGoneVisibility()
            secondChartItemView.visibility = showSecondChart.booleanToVisibility()

            if (chartsIsEmpty.not()) {
                // Each shown chart entry must be a MagazineDocumentViewData, or the cast throws.
                val firstChart = charts.first() as MagazineDocumentViewData
                firstChartItemView.bindChart(firstChart, onItemClicked)
                if (showSecondChart) {
                    val secondChart = charts[1] as MagazineDocumentViewData
                    secondChartItemView.bindChart(secondChart, onItemClicked)
                }
            }
        }
    }

    /**
     * As an extension it reaches ChartItemView's card and image views directly.
     */
    private fun ChartItemView.bindChart(
        chart: MagazineDocumentViewData,
        onItemClicked: ((ContentItem) -> Unit)?
    ) {
        applyChartSize(chart, chartCardView)
        setPublicationName(chart.label)
        setTitle(chart.title)
        setBadge(chart.hasBadge)
        imageLoader.loadImage(chart.cover, chartImageView, R.color.image_placeholder)

        // Card and publication name both report the chart itself, not the group item.
        chartCardView.setOnClickListener { onItemClicked?.invoke(chart) }
        setPublicationNameOnClickListener { onItemClicked?.invoke(chart) }
    }

    private fun applyChartSize(
        chartMagazine: MagazineDocumentViewData,
        targetView: MaterialCardView
    ) {
        // Assigning the params back makes the view lay out again with the new size. If the params
        // are null, nothing is resized.
        targetView.layoutParams = targetView.layoutParams?.apply {
            width = chartMagazine.width
            height = chartMagazine.height
        }
    }

    companion object {
        fun create(context: Context, imageLoader: ImageLoader): ChartGroupViewHolder {
            return ChartGroupViewHolder(
                asyncView = InflatableFrameLayout(context),
                imageLoader = imageLoader
            )
        }
    }
}
