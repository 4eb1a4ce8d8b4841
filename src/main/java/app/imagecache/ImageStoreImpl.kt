/*
 * Adapts ImageCache to ImageStore. Lookups and removal are forwarded directly, while download and
 * save subscribe to the cache's Completables and collect the subscriptions in one
 * CompositeDisposable, so cancel can stop them all.
 */
package app.imagecache

import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.logging.Logger
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import android.graphics.Bitmap

class ImageStoreImpl(
    private val imagesFileProvider: ImageCache
) : ImageStore {

    /**
     * Once cancel has disposed this CompositeDisposable, it disposes anything added later, so
     * downloads and saves started afterwards are cancelled at once.
     */
    private val disposables = CompositeDisposable()

    override fun isCached(url: String): Boolean {
        return imagesFileProvider.isCached(url)
    }

    override fun download(url: String) {
        imagesFileProvider.download(url)
            .observeOn(Schedulers.io())
            .subscribeBy(onError = { Logger.error(it, "Failed to load image") })
            .addTo(disposables)
    }

    override fun getLocalPath(url: String): String {
        return imagesFileProvider.getLocalPath(url)
    }

    override fun remove(url: String) {
        imagesFileProvider.remove(url)
    }

    override fun cancel() {
        disposables.dispose()
    }

    override fun save(url: String, image: Bitmap) {
        imagesFileProvider.save(url, image)
            .observeOn(Schedulers.io())
            .subscribeBy(onError = { Logger.error(it, "Failed to save image") })
            .addTo(disposables)
    }
}
