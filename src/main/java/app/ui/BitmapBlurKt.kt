/*
 * Blurs a bitmap with RenderScript's intrinsic blur after scaling it, then copies the blurred
 * pixels into a new bitmap of the scaled size that is returned. The receiver bitmap is not written
 * to.
 */
package app.ui

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import kotlin.math.roundToInt

@Suppress("DEPRECATION")
fun Bitmap.blur(context: Context, radius: Float = 25f, scale: Float = 1f): Bitmap {
    // Scale shrinks the work: with scale 0.5, a 400×300 bitmap is blurred and returned at 200×150.
    val width = (width * scale).roundToInt()
    val height = (height * scale).roundToInt()

    val inputBitmap = Bitmap.createScaledBitmap(this, width, height, false)
    val outputBitmap = Bitmap.createBitmap(inputBitmap)

    val rs = RenderScript.create(context)
    val tmpIn = Allocation.createFromBitmap(rs, inputBitmap)
    val tmpOut = Allocation.createFromBitmap(rs, outputBitmap)

    ScriptIntrinsicBlur
        .create(rs, Element.U8_4(rs))
        .apply {
            setRadius(radius)
            setInput(tmpIn)
            forEach(tmpOut)
        }

    tmpOut.copyTo(outputBitmap)

    rs.destroy()

    return outputBitmap
}
