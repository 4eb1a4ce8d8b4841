/*
 * Gson target for a single search hit, with every field nullable so that absent JSON keys parse as
 * null.
 */
package app.dto

import com.google.gson.annotations.SerializedName
import com.fenrivex.model.common.data.Covers
import com.fenrivex.model.common.data.NamedModel

/**
 * The JSON key "filesize" fills fileSize. toSearchItem gives defaults only for id, title and page;
 * the other fields are passed on as they are, null included.
 */
data class SearchItemResult(

        @SerializedName("id")
        val id: String?,

        @SerializedName("image")
        val image: String?,

        @SerializedName("title")
        val title: String?,

        @SerializedName("page")
        val page: Int?,

        @SerializedName("highlights")
        val highlights: HighlightsResult?,

        @SerializedName("read_action_required")
        val readActionRequired: String?,

        @SerializedName("group")
        val group: NamedModel?,

        @SerializedName("covers")
        val covers: Covers?,

        @SerializedName("pdf_url")
        val pdfUrl: String?,

        @SerializedName("filesize")
        val fileSize: Int?

)
