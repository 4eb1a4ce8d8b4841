package app.imageloading

import android.graphics.Bitmap
import app.storage.EncryptedFileStore
import java.io.File
import javax.crypto.SecretKey
import com.bumptech.glide.load.Option
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey

/**
 * A Glide [ModelLoader] that handles PDF thumbnails stored as encrypted files on disk.
 */
class PdfThumbnailLoader(
    private val fileLoader: EncryptedFileStore,
) : ModelLoader<String, Bitmap> {
    /**
     * GlideImageLoader sets this same option per request; both sides must use this one instance.
     */
    companion object {
        val secretKeyCache: Option<SecretKey> = Option.memory(
            "fenrivex_pdfium_encryption_secret_key"
        )
    }

    /**
     * Whether the given model (file path) is an existing generated PDF thumbnail.
     */
    override fun handles(model: String): Boolean = File(model).exists() && model.contains("_android_pdfium_generated_thumbnail_")

    /**
     * Builds the load data with the file's path as the key and a custom [EncryptedBitmapFetcher] for decoding.
     */
    override fun buildLoadData(
        model: String,
        width: Int,
        height: Int,
        options: Options,
    ): ModelLoader.LoadData<Bitmap>? {
        // The fetcher gets whatever key this request carried.
        val secretKey = options.get(secretKeyCache)
        // Each load gets a new fetcher holding the path and that key.
        return ModelLoader.LoadData(
            ObjectKey(model),
            EncryptedBitmapFetcher(model, fileLoader, secretKey)
        )
    }
}
