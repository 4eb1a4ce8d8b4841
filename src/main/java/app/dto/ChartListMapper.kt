/*
 * Turns a nullable ChartListResult into a ChartList whose fields are always filled.
 */
package app.dto

import com.fenrivex.model.common.data.ChartList
import com.fenrivex.model.common.data.emptyColor
import com.fenrivex.model.common.data.emptyMoreInfo

/**
 * A missing id becomes -1, missing strings become empty, and missing colors or more info use empty
 * defaults; subtitle may stay null; each item is mapped through toChart.
 */
fun ChartListResult.toChartList(): ChartList = ChartList(
    id = id ?: -1,
    type = type.orEmpty(),
    presentation = presentation.orEmpty(),
    title = title.orEmpty(),
    subtitle = subtitle,
    more = more?.toMoreInfo() ?: emptyMoreInfo(),
    items = items?.map { it.toChart() } ?: emptyList(),
    backgroundColor = backgroundColor?.toColor() ?: emptyColor(),
    fontColor = fontColor?.toColor() ?: emptyColor(),
    subtitleColor = subtitleColor?.toColor() ?: emptyColor()
)
