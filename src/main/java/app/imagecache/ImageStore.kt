/*
 * Contract for a URL-keyed local image store with download, save, removal, lookup and
 * cancellation.
 */
package app.imagecache

import android.graphics.Bitmap

interface ImageStore {

    fun getLocalPath(url: String): String

    fun download(url: String)

    fun save(url: String, image: Bitmap)

    fun remove(url: String)

    fun cancel()

    fun isCached(url: String): Boolean

}
