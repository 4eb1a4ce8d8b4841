package pdf.thumbnail

import android.graphics.Bitmap

/**
 * Holds position data of a PDF page within the thumbnail sheet.
 */
data class ThumbnailData(val sheet: Bitmap?, val x: Int, val y: Int, val width: Int, val height: Int)
