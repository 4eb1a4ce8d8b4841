/*
 * Gson reads a chart list box into this class, and toChartList maps it into a model; every field
 * is nullable because any key may be absent.
 */
package app.dto

import com.google.gson.annotations.SerializedName

/**
 * Shares the common box fields through BoxedResult; items is declared here only, and each of its
 * ChartResult entries becomes a chart when the list is mapped.
 */
data class ChartListResult(
    @SerializedName("id") override var id: Long?,
    @SerializedName("type") override var type: String?,
    @SerializedName("presentation") override var presentation: String?,
    @SerializedName("title") override var title: String?,
    @SerializedName("subtitle") override var subtitle: String?,
    @SerializedName("more") override var more: MoreInfoResult?,
    @SerializedName("items") var items: List<ChartResult>?,
    @SerializedName("background_color") override var backgroundColor: ColorResult?,
    @SerializedName("font_color") override var fontColor: ColorResult?,
    @SerializedName("subtitle_color") override var subtitleColor: ColorResult?
) : BoxedResult
