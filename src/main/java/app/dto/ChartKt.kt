/*
 * Builds a Chart from a parsed response, replacing each absent field with a default so no null
 * reaches the Chart constructor.
 */
package app.dto

import com.fenrivex.model.common.data.Chart
import com.fenrivex.model.common.data.Color
import com.fenrivex.model.common.data.emptyColor

fun ChartResult.toChart(): Chart {
	val chartType: String = type ?: ""
	val chartTitle: String = title ?: ""
	// A null items list becomes an empty list; otherwise each item goes through
	// toMagazineDocument.
	val chartItems = items?.map { it.toMagazineDocument() } ?: listOf()
	val chartColor: Color = backgroundColor?.toColor() ?: emptyColor()
	return Chart(chartType, chartTitle, chartItems, chartColor)
}
