/*
 * Loads images through Glide into ImageViews or bitmap callbacks, with every request passing
 * through shared private builder extensions for caching, placeholder, crop, size and cross-fade
 * options. The fallback and no-cache entry points first clear the view and then consult
 * ImageStore. A missing URL shows only the placeholder, a stored URL loads from its local path,
 * and any other URL is fetched as a bitmap, shown, and then saved to the store. Clearing caches
 * runs Glide's memory clear on the main thread and its disk clear on an io thread, chained as one
 * Completable.
 */
package app.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.image.ImageLoader
import app.imagecache.ImageStore
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Uses the view's own context for view loads, and appContext for bitmap callbacks and cache
 * clearing, which have no view.
 */
class GlideImageLoader(
    private val appContext: Context,
    private val imagesRepository: ImageStore
) : ImageLoader {

    /**
     * Turning caching off disables both disk and memory caching and adds a signature from the
     * current time, so each call gets a new cache key and never reuses an earlier result. A
     * placeholderId of -1 or lower means no placeholder or error image is set. sizeMultiplier is
     * always applied, and 1.0f leaves the target size unchanged.
     */
    private fun <T> RequestBuilder<T>.applyRequestOptions(
        placeholderId: Int,
        useCache: Boolean,
        circleCrop: Boolean,
        centerCrop: Boolean,
        sizeMultiplier: Float
    ): RequestBuilder<T>{
        var options: RequestBuilder<T> = this
        if (!useCache) {
            options = options.diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .signature(ObjectKey(System.currentTimeMillis()))

        }
        if (placeholderId > -1) {
            options = this.placeholder(placeholderId).error(placeholderId)
        }
        options = options.sizeMultiplier(sizeMultiplier)
        if (circleCrop) {
            options = this.apply(RequestOptions.circleCropTransform())
        }
        if (centerCrop) {
            options = this.centerCrop()
        }
        return options
    }

    /**
     * The defaults give a cached, uncropped, full-size request, so callers only name the option
     * they change. The cross-fade is added after the common options.
     */
    private fun RequestBuilder<Drawable>.applyDrawableOptions(
        placeholderId: Int,
        useCache: Boolean = true,
        circleCrop: Boolean = false,
        centerCrop: Boolean = false,
        sizeMultiplier: Float = 1.0f
    ): RequestBuilder<Drawable> = applyRequestOptions(placeholderId, useCache, circleCrop, centerCrop, sizeMultiplier)
        .applyCrossFade()

    /**
     * Cross-fade applies only to drawable requests, which is why the bitmap fetch in
     * loadUrlIntoView is re-wrapped as a drawable before it is shown.
     */
    private fun RequestBuilder<Drawable>.applyCrossFade(): RequestBuilder<Drawable> = transition(
        DrawableTransitionOptions.with(
            RemoteFadeTransitionFactory()
        )
    )

    private fun asBitmapRequest(context: Context, url: String?): RequestBuilder<Bitmap> =
        Glide.with(context)
            .asBitmap()
            .load(url)

    private fun fromBitmap(context: Context, bitmap: Bitmap?): RequestBuilder<Drawable> =
        Glide.with(context)
            .load(bitmap)

    /**
     * Goes through applyUrl, so a null or empty URL becomes a load of resource id -1 rather than a
     * null model.
     */
    private fun asDrawableRequest(context: Context, url: String?): RequestBuilder<Drawable> =
        Glide.with(context)
            .asDrawable()
            .applyUrl(url)

    /**
     * Bitmap fetches always use DiskCacheStrategy.ALL. With the default -1, no placeholder or
     * error image is set, which is how loadUrlIntoView leaves the placeholder to the later
     * drawable request.
     */
    private fun RequestBuilder<Bitmap>.applyPlaceholder(placeholderId: Int = -1): RequestBuilder<Bitmap> {
        return diskCacheStrategy(DiskCacheStrategy.ALL).let {
            if (placeholderId > -1) {
                placeholder(placeholderId).error(placeholderId)
            } else {
                it
            }
        }
    }

    /**
     * Cancels any pending Glide load bound to this view, so an older, slower request cannot
     * replace the image that follows.
     */
    private fun clearImageView(view: ImageView) {
        val context = view.context
        Glide.with(context).clear(view)
    }

    // Downloads the bitmap, shows it in the view and stores it in the image repository.
    private fun loadUrlIntoView(
        url: String,
        view: ImageView,
        placeholderId: Int,
        circleCrop: Boolean,
        centerCrop: Boolean
    ) {
        val context = view.context
        val bitmap = asBitmapRequest(context, url)
            .applyPlaceholder()
        // The callback turns the fetched bitmap into a drawable request, so the crop, placeholder
        // and cross-fade options apply when it is shown.
        val target = CallbackBitmapTarget(
            object : (Bitmap?) -> Unit {
                override fun invoke(resource: Bitmap?) {
                    fromBitmap(context, resource)
                        .applyDrawableOptions(
                            placeholderId,
                            useCache = true,
                            circleCrop = circleCrop,
                            centerCrop = centerCrop
                        )
                        .into(view)
                    // Only a non-null bitmap is stored, keyed by the original URL, which is the
                    // key that isCached and getLocalPath look up in loadWithFallback.
                    resource?.let { imagesRepository.save(url, it) }
                }
            }
        )
        bitmap.into(target)
    }

    private fun loadWithFallback(
        url: String?,
        placeholderId: Int,
        view: ImageView,
        circleCrop: Boolean = false,
        centerCrop: Boolean = false
    ) {
        val context = view.context
        // With no URL there is nothing to fetch or store, so caching is turned off and the request
        // resolves to the placeholder or error image.
        if (url.isNullOrEmpty()) {
            asDrawableRequest(context, url)
                .applyDrawableOptions(
                    placeholderId,
                    useCache = false,
                    circleCrop = circleCrop,
                    centerCrop = centerCrop
                )
                .into(view)
            return
        }
        // A URL already saved by loadUrlIntoView is loaded from its local path instead of the
        // network.
        if (imagesRepository.isCached(url)) {
            asDrawableRequest(context, imagesRepository.getLocalPath(url))
                .applyDrawableOptions(
                    placeholderId,
                    useCache = true,
                    circleCrop = circleCrop,
                    centerCrop = centerCrop
                )
                .into(view)
            return
        }
        // Reached only for a non-empty URL that is not in the store, so this is the one branch
        // that downloads and saves.
        loadUrlIntoView(url, view, placeholderId, circleCrop, centerCrop)
    }

    /**
     * Does not clear the view first and always center-crops, with caching on.
     */
    override fun loadImage(url: String?, view: ImageView, placeholderId: Int) {
        asDrawableRequest(view.context, url)
            .applyDrawableOptions(placeholderId, centerCrop = true)
            .into(view)
    }

    /**
     * Clears the view and then takes the store-aware path with no crop.
     */
    override fun loadImageNoCache(url: String?, view: ImageView, placeholderId: Int) {
        clearImageView(view)
        loadWithFallback(url, placeholderId, view)
    }

    // Errors of either step are ignored.
    override fun clearAllCaches(): Completable = clearMemoryCache().onErrorComplete().andThen(clearDiskCache()).onErrorComplete()

    /**
     * Circle crop with caching on, and the view is not cleared first.
     */
    override fun loadCircleImage(url: String?, view: ImageView, placeholderId: Int) {
        asDrawableRequest(view.context, url)
            .applyDrawableOptions(placeholderId, circleCrop = true)
            .into(view)
    }

    /**
     * Glide scales the target size by sizeMultiplier before decoding. For example, a 200×200 view
     * with 0.5 decodes at about 100×100.
     */
    override fun loadImageScaled(url: String?, view: ImageView, placeholderId: Int, sizeMultiplier: Float) {
        clearImageView(view)
        asDrawableRequest(view.context, url)
            .applyDrawableOptions(placeholderId, sizeMultiplier = sizeMultiplier)
            .into(view)
    }

    override fun loadCircleImageWithFallback(url: String?, view: ImageView, placeholderId: Int) {
        clearImageView(view)
        loadWithFallback(url, placeholderId, view, circleCrop = true)
    }

    /**
     * Uses appContext, so the load is not tied to any view's lifecycle. A null result makes
     * SafeBitmapCallback throw instead of calling back.
     */
    override fun loadBitmapChecked(url: String, placeholderId: Int, callback: (Bitmap) -> Unit) {
        asBitmapRequest(appContext, url)
            .applyPlaceholder(placeholderId)
            .into(
                CallbackBitmapTarget(
                    SafeBitmapCallback(callback)
                )
            )
    }

    override fun loadCenterCropImageWithFallback(url: String?, view: ImageView, placeholderId: Int) {
        clearImageView(view)
        loadWithFallback(url, placeholderId, view, centerCrop = true)
    }

    /**
     * Same request as loadBitmapChecked, but a null bitmap is passed through to the callback.
     */
    fun loadBitmap(url: String, placeholderId: Int, callback: (Bitmap?) -> Unit) {
        asBitmapRequest(appContext, url)
            .applyPlaceholder(placeholderId)
            .into(
                CallbackBitmapTarget(
                    BitmapCallback(callback)
                )
            )
    }

    /**
     * Glide requires its disk cache to be cleared off the main thread, hence Schedulers.io().
     */
    private fun clearDiskCache(): Completable = Completable.fromAction {
        Glide.get(appContext).clearDiskCache()
    }.subscribeOn(Schedulers.io())

    /**
     * Glide requires its memory cache to be cleared on the main thread, hence
     * AndroidSchedulers.mainThread().
     */
    private fun clearMemoryCache(): Completable = Completable.fromAction {
        Glide.get(appContext).clearMemory()
    }.subscribeOn(AndroidSchedulers.mainThread())

    /**
     * Forwards only non-null bitmaps, and throws IllegalArgumentException when the load yields
     * null.
     */
    private class SafeBitmapCallback(private val callback: (Bitmap) -> Unit) : (Bitmap?) -> Unit {
        override fun invoke(p1: Bitmap?) {
            p1?.also { bitmap ->
                callback(bitmap)
            } ?: throw IllegalArgumentException("App Image Loader: placeholder error drawable cannot be loaded.")
        }
    }

    private class BitmapCallback(private val callback: (Bitmap?) -> Unit) : (Bitmap?) -> Unit {
        override fun invoke(p1: Bitmap?) {
            callback(p1)
        }
    }
}
