/*
 * Mirrors one raw entry of the elements JSON, with every field nullable so that absent keys stay
 * null; the short keys x, y, w and h fill leftX, topY, width and height.
 */
package app.elements

import com.google.gson.annotations.SerializedName

internal data class ElementResult(

        @SerializedName("page")
        var page: Int? = null,

        @SerializedName("type")
        var type: String? = null,

        @SerializedName("x")
        var leftX: Int? = null,

        @SerializedName("y")
        var topY: Int? = null,

        @SerializedName("w")
        var width: Int? = null,

        @SerializedName("h")
        var height: Int? = null,

        @SerializedName("destinationUrl")
        var destinationUrl: String? = null,

        @SerializedName("destinationPage")
        var destinationPage: Int? = null,

)
