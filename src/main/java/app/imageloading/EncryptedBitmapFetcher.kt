/*
 * Glide fetcher that reads an encrypted file through EncryptedFileStore, optionally with a key,
 * and decodes the bytes into a Bitmap for the callback.
 */
package app.imageloading

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.storage.EncryptedFileStore
import com.bumptech.glide.Priority
import com.bumptech.glide.load.data.DataFetcher
import java.io.File
import javax.crypto.SecretKey
import com.bumptech.glide.load.DataSource

class EncryptedBitmapFetcher(
    private val filePath: String,
    private val fileLoader: EncryptedFileStore,
    private val secretKey: SecretKey?,
) : DataFetcher<Bitmap> {
    override fun cleanup() {
        // ignore
    }

    override fun cancel() {
        // ignore
    }

    override fun getDataClass(): Class<Bitmap> = Bitmap::class.java

    /**
     * The bitmap is decoded from a file on the device.
     */
    override fun getDataSource(): DataSource = DataSource.LOCAL

    /**
     * Runs the whole read and decode on the calling thread; with nothing to release or stop,
     * cleanup and cancel stay empty.
     */
    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>) {
        try {
            val decryptedBytes = fileLoader.readFile(File(filePath), secretKey)
            val bitmap = BitmapFactory.decodeByteArray(decryptedBytes, 0, decryptedBytes.size)
            callback.onDataReady(bitmap)
        } catch (e: Exception) {
            // Any exception from reading or decoding is caught here and replaced by a new one
            // naming only the path.
            callback.onLoadFailed(Exception("Encrypted image fetching failed for path: $filePath"))
        }
    }
}
