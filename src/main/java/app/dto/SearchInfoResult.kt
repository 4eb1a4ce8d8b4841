/*
 * Search response holding the hit count, the result items and a cookies string.
 */
package app.dto

import kotlin.jvm.Transient
import com.google.gson.annotations.SerializedName

data class SearchInfoResult(
    @SerializedName("hits") val hits: Int?,
    @SerializedName("items") val items: List<SearchItemResult>?,
){
    /**
     * Transient, so Gson neither reads nor writes it; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    @Transient  lateinit  var cookies:String
}
