/*
 * Hides the image library behind calls that take a URL, a target and a placeholder. Cache clearing
 * comes back as a Completable, so nothing happens until the caller subscribes.
 */
package app.image

import android.graphics.Bitmap
import android.widget.ImageView
import io.reactivex.Completable

/**
 * Loads remote images into views and bitmaps (app.core.GlideImageLoader). A placeholder id below
 * 0 means no placeholder.
 */
interface ImageLoader {

    fun loadImage(url: String?, view: ImageView, placeholderId: Int)

    fun loadImageNoCache(url: String?, view: ImageView, placeholderId: Int)

    fun clearAllCaches(): Completable

    fun loadCircleImage(url: String?, view: ImageView, placeholderId: Int)

    fun loadImageScaled(url: String?, view: ImageView, placeholderId: Int, sizeMultiplier: Float)

    fun loadCircleImageWithFallback(url: String?, view: ImageView, placeholderId: Int)

    /**
     * Unlike the view loaders, url is non-null here, and the result goes to the callback instead
     * of a view.
     */
    fun loadBitmapChecked(url: String, placeholderId: Int, callback: (Bitmap) -> Unit)

    fun loadCenterCropImageWithFallback(url: String?, view: ImageView, placeholderId: Int)
}
