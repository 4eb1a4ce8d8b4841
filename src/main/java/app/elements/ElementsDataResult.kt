/*
 * Top-level shape of the elements JSON: the target page dimensions plus the raw entry list, each
 * nullable so that Gson leaves missing keys null for the mapper to reject.
 */
package app.elements

import com.google.gson.annotations.SerializedName

internal data class ElementsDataResult(

        @SerializedName("targetPageMaxWidth")
        var targetPageMaxWidth: Int? = null,

        @SerializedName("targetPageMaxHeight")
        var targetPageMaxHeight: Int? = null,

        @SerializedName("elements")
        var elements: List<ElementResult>? = null,
) {
    override fun toString(): String {
        return "ElementsDataResult(targetPageMaxWidth=$targetPageMaxWidth, " +
                "targetPageMaxHeight=$targetPageMaxHeight, items=$elements)"
    }
}
