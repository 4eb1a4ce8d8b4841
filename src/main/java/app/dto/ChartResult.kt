/*
 * Gson reads a chart entry into this class: its type, title, background color and magazine
 * document items.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class ChartResult(
    @SerializedName("type") val type: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("items") val items: List<MagazineDocumentResult>?,
    @SerializedName("background_color") val backgroundColor: ColorResult?
)
