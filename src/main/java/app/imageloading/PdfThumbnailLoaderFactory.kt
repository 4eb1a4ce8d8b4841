package app.imageloading

import android.graphics.Bitmap
import app.storage.EncryptedFileStore
import v2.o_2
import v2.p_2
import v2.s_2

class PdfThumbnailLoaderFactory(
    private val fileLoader: EncryptedFileStore,
) : p_2<String, Bitmap>{
    /**
     * Each call returns a new loader sharing the one fileLoader.
     */
    override fun e(multiFactory: s_2): o_2<String, Bitmap> =
        app.imageloading.PdfThumbnailLoader(fileLoader)

    /**
     * Nothing is held, so there is nothing to release.
     */
    override fun d() {
        // ignore
    }
}
