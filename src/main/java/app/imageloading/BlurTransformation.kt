/*
 * Provides a Glide bitmap transformation that blurs each loaded image.
 */
package app.imageloading

import android.content.Context
import android.graphics.Bitmap
import app.ui.blur
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transformation that blurs the loaded bitmap (app.ui.blur, default radius and scale).
 */
class BlurTransformation(private val context: Context) : BitmapTransformation() {

    /**
     * The pool and the requested size are not used; the bitmap is blurred at whatever size it
     * arrives.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        toTransform.blur(context)

    /**
     * Every instance writes the same key, so Glide treats any two blur transformations of one
     * source as the same cached result.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Charsets.UTF_8))
    }

    /**
     * Any two instances are equal and share one hash, matching the shared cache key.
     */
    override fun equals(other: Any?): Boolean = other is BlurTransformation

    override fun hashCode(): Int = ID.hashCode()

    private companion object {
        const val ID = "app.imageloading.BlurTransformation"
    }
}
