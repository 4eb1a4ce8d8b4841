/*
 * Turns a Glide bitmap load into one callback that receives the loaded bitmap, or the error
 * drawable as a bitmap on failure.
 */
package app.core

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.util.toBitmap
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class CallbackBitmapTarget(private val callback: (Bitmap?) -> Unit) : CustomTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        callback(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        // With no error drawable set, the callback receives null.
        callback(errorDrawable?.toBitmap())
    }

    /**
     * Clearing the target sends no callback, so the receiver is not told when the bitmap is
     * released.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        // do nothing :-)
    }
}
