/*
 * Loads images into ImageViews through Glide, from a resource id or a URL string, clearing the
 * view's earlier request first. Both paths go through applyTransformations, which sets caching,
 * placeholder, size and crop options and then attaches the DrawableTransitionFactory cross-fade.
 * URL loads can carry a SecretKey as a request option for PdfThumbnailLoader and can add a
 * BlurTransformation.
 */
package app.imageloading

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import javax.crypto.SecretKey

class GlideImageLoader(
    private val context: Context,
) {
    fun showImageResource(resId: Int, view: ImageView, placeholderId: Int) {
        // Clearing first cancels any load still bound to the view, so a slower earlier request
        // cannot overwrite this image.
        clear(view)
        val glideRequest = loadDrawableFromResource(view.context, resId)
        applyTransformations(glideRequest, placeholderId, centerCrop = true).into(view)
    }

    fun showImage(url: String?, view: ImageView, placeholderId: Int, secretKey: SecretKey? = null, blur: Boolean = false) {
        clear(view)
        val glideRequest = loadDrawableFromUrl(view.context, url)
        // Positional arguments keep the cache on, leave both crops off and keep a size multiplier
        // of 1, so URL images are not center-cropped, unlike resource images.
        val glideRequestTransformed = applyTransformations(glideRequest, placeholderId, true, false, false, 1f)

        secretKey?.let { key ->
            // PdfThumbnailLoader reads the key from the request options.
            glideRequestTransformed.set(PdfThumbnailLoader.secretKeyCache, key)
        }

        if (blur) {
            glideRequestTransformed.transform(BlurTransformation(context)).into(view)
        } else {
            glideRequestTransformed.into(view)
        }
    }

    private fun clear(view: ImageView) {
        Glide.with(view.context).clear(view)
    }

    private fun loadDrawableFromResource(context: Context, resId: Int): RequestBuilder<Drawable> =
        Glide.with(context).asDrawable().load(resId)

    private fun loadDrawableFromUrl(context: Context, url: String?): RequestBuilder<Drawable> =
        with(Glide.with(context).asDrawable()) {
            // Null or empty URLs fall back to load(-1) inside withUrl.
            withUrl(url)
        }

    private fun applyTransformations(
        requestBuilder: RequestBuilder<Drawable>,
        placeholderId: Int,
        useCache: Boolean = true,
        circleCrop: Boolean = false,
        centerCrop: Boolean = false,
        sizeMultiplier: Float = 1f
    ): RequestBuilder<Drawable> =
        applyOptions(requestBuilder, placeholderId, useCache, circleCrop, centerCrop, sizeMultiplier).applyTransition()

    private fun <T> applyOptions(
        requestBuilder: RequestBuilder<T>,
        placeholderId: Int,
        useCache: Boolean,
        circleCrop: Boolean,
        centerCrop: Boolean,
        sizeMultiplier: Float
    ): RequestBuilder<T> {
        // With the cache off, disk and memory caches are skipped and a signature from the current
        // time makes each request key differ from earlier ones.
        val builder = if (!useCache) {
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .signature(ObjectKey(System.currentTimeMillis()))
        } else {
            requestBuilder
        }.mapIf(placeholderId > -1) {
            placeholder(placeholderId).error(placeholderId)
        }
        val transformed = builder.sizeMultiplier(sizeMultiplier)
        return transformed
            .mapIf(circleCrop) {
                apply(RequestOptions.circleCropTransform())
            }
            .mapIf(centerCrop) {
                centerCrop()
            }
    }

    private fun RequestBuilder<Drawable>.applyTransition(): RequestBuilder<Drawable> =
        transition(
            DrawableTransitionOptions
                .with(DrawableTransitionFactory())
        )

    private inline fun <T> RequestBuilder<T>.mapIf(
        condition: Boolean,
        block: RequestBuilder<T>.() -> RequestBuilder<T>
    ): RequestBuilder<T> {
        // Returning the receiver untouched when the condition is false lets optional steps stay in
        // one call chain.
        return if (condition) block.invoke(this) else this
    }
}
