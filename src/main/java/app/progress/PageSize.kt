package app.progress

import java.io.Serializable

/**
 * Width and height of a document page, in the units of the source that gave them (PDF points or
 * the target page space of the elements).
 */
data class PageSize(val width: Float, val height: Float) : Serializable {

    constructor(width: Int, height: Int) : this(width.toFloat(), height.toFloat())

    fun toSize(): com.shockwave.pdfium.util.Size = com.shockwave.pdfium.util.Size(width.toInt(), height.toInt())
}
