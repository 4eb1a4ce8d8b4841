/*
 * Keeps images as files in an images folder under the app cache directory, named by each URL's
 * last path segment. Downloads send a cookie header, decode the response and write it as JPEG
 * quality 100 to a temporary file that is then renamed into place; saves write a given bitmap
 * directly. Both run on the IO scheduler and log failures instead of emitting errors.
 */
package app.imagecache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import app.download.HeaderedUrlStream
import app.logging.Logger
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Completable
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.util.UUID

class ImageCache(
    private val context: Context,
    private val cookiesProvider: () -> String
) {

    /**
     * An empty name counts as not cached, because imageFile("") would be the images directory
     * itself, which exists.
     */
    fun isCached(url: String): Boolean {
        val fileName = fileNameFromUrl(url)
        return fileName.isNotEmpty() && imageFile(fileName).exists()
    }

    /**
     * onErrorComplete means the returned Completable never signals an error.
     */
    fun download(url: String): Completable {
        return Completable.fromCallable { downloadImage(url) }
            .subscribeOn(Schedulers.io())
            .onErrorComplete()
    }

    fun getLocalPath(url: String): String {
        return imageFile(fileNameFromUrl(url)).absolutePath
    }

    fun remove(url: String): Boolean {
        return File(imagesDirectory(), fileNameFromUrl(url)).delete()
    }

    fun save(url: String, image: Bitmap): Completable {
        return Completable.fromCallable { saveImage(url, image) }
            .subscribeOn(Schedulers.io())
            .onErrorComplete()
    }

    private fun imageFile(fileName: String): File {
        return File(imagesDirectory(), fileName)
    }

    /**
     * mkdirs runs on every lookup, so the folder exists before any file is opened in it.
     */
    private fun imagesDirectory(): File {
        val result = File(context.cacheDir, "images")
        result.mkdirs()
        return result
    }

    private fun downloadImage(url: String) {
        val fileName = fileNameFromUrl(url)
        // The UUID and .downloading suffix keep concurrent downloads of one URL apart and keep
        // partial files off the final name.
        val compressedImage = imageFile("$fileName.${UUID.randomUUID()}.downloading")

        var fileOutputStream: FileOutputStream? = null
        var inputStream: InputStream? = null

        try {
            val connection = HeaderedUrlStream(
                URL(url),
                headers = mapOf("cookie" to cookiesProvider.invoke())
            )
            fileOutputStream = FileOutputStream(compressedImage)
            inputStream = connection.openStream()

            // For undecodable data decodeStream returns null; compress then throws and the catch
            // deletes the temporary file.
            val bitmap = BitmapFactory.decodeStream(inputStream)
            val isCompressed =
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
            if (isCompressed) {
                val raw = imageFile(fileName)
                // Only a fully written JPEG reaches the name that isCached and getLocalPath use.
                compressedImage.renameTo(raw)
            } else {
                Logger.warn("Image compression failed!")
            }
        } catch (exception: Throwable) {
            Logger.error(exception, "Image loading failed!")
            compressedImage.delete()
        } finally {
            inputStream?.closeQuietly()
            fileOutputStream?.closeQuietly()
        }
    }

    private fun saveImage(url: String, image: Bitmap): Boolean {
        val imageFile = imageFile(fileNameFromUrl(url))
        var fileOutputStream: FileOutputStream? = null

        return try {
            fileOutputStream = FileOutputStream(imageFile)
            image.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
        } catch (exception: Throwable) {
            Logger.error(exception, "Image save failed!")
            imageFile.delete()
        } finally {
            fileOutputStream?.closeQuietly()
        }
    }

    private fun fileNameFromUrl(mangaImageUrl: String): String {
        val fileName = Uri.parse(mangaImageUrl).lastPathSegment ?: return ""
        val directory = imagesDirectory().canonicalFile
        val parent = File(directory, fileName).canonicalFile.parentFile
        return if (parent == directory) fileName else ""
    }

    private fun Closeable.closeQuietly() {
        try {
            close()
        } catch (exception: Throwable) {
            Logger.warn(exception, "Unable to close stream object!")
        }
    }
}
