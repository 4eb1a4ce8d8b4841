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
        // b() supplies the width and a() the height here and for docPageSize below; swapping them
        // would transpose the rectangle.
        val targetPageWidth = targetPageMaxSize.b()
        val targetPageHeight = targetPageMaxSize.a()

        val left = (leftX / targetPageWidth) * docPageSize.b()
        val top = (topY / targetPageHeight) * docPageSize.a()
        val right = ((leftX + width) / targetPageWidth) * docPageSize.b()
        val bottom = ((topY + height) / targetPageHeight) * docPageSize.a()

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
