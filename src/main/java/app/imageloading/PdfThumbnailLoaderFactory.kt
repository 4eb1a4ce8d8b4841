/*
 * Glide factory that gives each build call a new PdfThumbnailLoader sharing this factory's
 * EncryptedFileStore; it keeps no other state, so teardown has nothing to release.
 */
package app.imageloading

import android.graphics.Bitmap
import app.storage.EncryptedFileStore
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory

class PdfThumbnailLoaderFactory(
    private val fileLoader: EncryptedFileStore,
) : ModelLoaderFactory<String, Bitmap>{
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, Bitmap> =
        app.imageloading.PdfThumbnailLoader(fileLoader)

    override fun teardown() {
        // ignore
    }
}
