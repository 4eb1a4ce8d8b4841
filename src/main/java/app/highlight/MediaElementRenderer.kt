/*
 * Decides whether a document's media elements can be shown and builds the HTML for each one.
 * Support is fixed at construction from the installed WebView's major version, and elementsByPage
 * hands out elements only when that check and the feature flag both pass. elementHtml routes
 * slideshows and other media types to separate templates.
 */
package app.highlight

import android.content.pm.PackageManager
import android.util.Log
import app.elements.Element
import app.elements.Elements
import app.display.increment
import com.github.barteksc.pdfviewer.PdfFile
import com.github.barteksc.pdfviewer.slideshowHtml
import com.github.barteksc.pdfviewer.soundCloudHtml
import com.github.barteksc.pdfviewer.videoJsHtml
import com.github.barteksc.pdfviewer.simpleVideoHtml
import com.github.barteksc.pdfviewer.vimeoHtml
import com.github.barteksc.pdfviewer.youtubeHtml

class MediaElementRenderer(
    private val mediaElementsFeature: Boolean,
    private val elements: Elements,
    private val pdfFile: PdfFile,
    private val packageManager: PackageManager
) {

    /**
     * Defaults to true but init overwrites it, and it is never rechecked afterwards.
     */
    private var webViewSupported = true

    init {
        webViewSupported = checkWebViewVersion()
    }

    /**
     * Returns null when mediaId is missing or the type is not one of the five listed; audio uses
     * the videoJs template.
     */
    private fun mediaMarkup(element: Element, width: Float, height: Float): String? =
        element.mediaId?.let { id ->
            when (element.type) {
                "youtube" -> youtubeHtml(id, width, height)
                "vimeo" -> vimeoHtml(id, width, height)
                "video" -> simpleVideoHtml(id, width, height)
                "soundcloud" -> soundCloudHtml(id, width, height)
                "audio" -> videoJsHtml(id, width, height)
                else -> null
            }
        }

    /**
     * Null when slideshowUrls is absent; the icon names and numeric settings are the same for
     * every slideshow.
     */
    private fun slideshowMarkup(element: Element): String? =
        element.slideshowUrls?.let { urls ->
            slideshowHtml(
                urls,
                element.autoplay,
                "ic_expand.svg",
                "ic_compress.svg",
                "ic_arrow_left.svg",
                "ic_arrow_right.svg",
                48,
                48,
                3000L
            )
        }

    private fun isSlideshow(element: Element): Boolean {
        return element.type == "slideshow"
    }

    // Media elements need a WebView newer than the required major version
    private fun checkWebViewVersion(): Boolean {
        try {
            val webviewInfo = packageManager.getPackageInfo(WEB_VIEW_PACKAGE, 0)
            // A versionName like 75.0.3770.101 gives major 75, which passes, while exactly 74
            // fails. A non-numeric first piece throws NumberFormatException, which is not caught
            // here and escapes from init.
            val pieces = webviewInfo.versionName.split(".")
            val major = pieces.first().toInt()
            if (major > LOLLIPOP_WEB_VIEW_VERSION) {
                return true
            }
        } catch (notFound: PackageManager.NameNotFoundException) {
            Log.e(TAG, "Android System WebView not found. Media elements not supported")
        }
        Log.e(TAG, "Android System WebView not found. Media elements not supported")
        return false
    }

    fun elementHtml(element: Element, width: Float, height: Float): String? =
        if (isSlideshow(element)) slideshowMarkup(element) else mediaMarkup(element, width, height)

    /**
     * If either gate is off, the result is an empty map, so callers see no elements at all.
     */
    fun elementsByPage() = if (mediaElementsFeature && webViewSupported) elements.items else mapOf()

    fun isWebViewSupported() = webViewSupported

    fun getElements() = elements.pageSize

    /**
     * Looks up the key page.increment(), not page itself.
     */
    fun hasElements(page: Int) = elements.items.containsKey(page.increment())

    /**
     * Short-circuits, so hasElements is reached only for pages that PdfFile can show and has not
     * filtered.
     */
    fun isMediaPage(page: Int) = pdfFile.canShowPage(page) && !pdfFile.isFilteredPage(page) && hasElements(page)

    companion object {
        private val TAG = MediaElementRenderer::class.java.simpleName
        private const val WEB_VIEW_PACKAGE = "com.google.android.webview"
        private const val LOLLIPOP_WEB_VIEW_VERSION = 74
    }
}
