package app.imageloading

import android.graphics.Bitmap
import app.storage.EncryptedFileStore
import java.io.File
import javax.crypto.SecretKey
import p2.f_2
import p2.g_2
import v2.o_2

/**
 * A Glide [o_2] loader that handles PDF thumbnails stored as encrypted files on disk.
 */
class PdfThumbnailLoader(
    private val fileLoader: EncryptedFileStore,
) : o_2<String, Bitmap> {
    /**
     * GlideImageLoader sets this same option per request; both sides must use this one instance.
     */
    companion object {
        val secretKeyCache: f_2<SecretKey> = f_2.e(
            "fenrivex_pdfium_encryption_secret_key"
        )
    }

    /**
     * Whether the given model (file path) is an existing generated PDF thumbnail.
     */
    override fun b(model: String): Boolean = File(model).exists() && model.contains("_android_pdfium_generated_thumbnail_")

    /**
     * Builds the load data with the file's path as the key and a custom [EncryptedBitmapFetcher] for decoding.
     */
    override fun a(
        model: String,
        width: Int,
        height: Int,
        options: g_2,
    ): o_2.a_2<Bitmap>? {
        // The fetcher gets whatever key this request carried.
        val secretKey = options.c(secretKeyCache)
        // Each load gets a new fetcher holding the path and that key.
        return o_2.a_2(
            J2.d_2(model),
            EncryptedBitmapFetcher(model, fileLoader, secretKey)
        )
    }
}
