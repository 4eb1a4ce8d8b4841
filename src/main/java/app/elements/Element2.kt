package app.elements

import android.graphics.RectF
import app.display.decrement
import app.progress.PageSize
import java.io.Serializable

data class Element(
        val page: Int,
        val type: String,
        val leftX: Int,
        val topY: Int,
        val width: Int,
        val height: Int,
        val destinationPage: Int?,
        val destinationUrl: String?,
        val autoplay: Boolean,
        val mediaId: String?,
        val slideshowUrls: List<String>?
) : Serializable {
    val pageIndex: Int
        get() = page.decrement()

    // Scales the element's bounds from the target page space to the document page size.
    fun scaledRect(targetPageMaxSize: PageSize, docPageSize: PageSize): RectF {
        // width and height are read here and for docPageSize below in this order; swapping them
        // would transpose the rectangle.
        val targetPageWidth = targetPageMaxSize.width
        val targetPageHeight = targetPageMaxSize.height

        val left = (leftX / targetPageWidth) * docPageSize.width
        val top = (topY / targetPageHeight) * docPageSize.height
        val right = ((leftX + width) / targetPageWidth) * docPageSize.width
        val bottom = ((topY + height) / targetPageHeight) * docPageSize.height

        // sort() swaps edges so left <= right and top <= bottom, even when width or height is
        // negative.
        return RectF(left, top, right, bottom).apply { sort() }
    }

    val isButtonLink: Boolean
        get() {
            // Only these two type strings count as button links; any other type is kept by
            // withoutButtonLinks.
            return type == "button-url" || type == "button-page"
        }

    companion object
}
