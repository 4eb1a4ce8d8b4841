package app.dto

import com.fenrivex.model.common.data.Covers
import com.google.gson.annotations.SerializedName

data class DocumentDownloadsResult(

    @SerializedName("id") val id: String?,
    @SerializedName("created_at") val createDate: String?,
    @SerializedName("updated_at") val updateDate: String?,
    @SerializedName("cover") val cover: String?,
    @SerializedName("width") val width: Int?,
    @SerializedName("height") val height: Int?,
    @SerializedName("orientation") val orientation: String?,
    @SerializedName("released_at") val releaseDate: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("pages") val pages: Int?,
    @SerializedName("filesize") val fileSize: Int?,
    @SerializedName("pdf_url") val pdfUrl: String?,
    @SerializedName("covers") val covers: Covers?,
    @SerializedName("elements_target_page_max_width") val elementsTargetPageMaxWidth: Float?,
    @SerializedName("elements_target_page_max_height") val elementsTargetPageMaxHeight: Float?

)
