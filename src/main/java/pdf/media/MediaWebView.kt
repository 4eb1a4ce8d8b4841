/*
 * Hosts one HTML media player for a PDF page element inside a WebView that sits over a PDFView.
 * The caller sets `htmlSource` and `element`, then calls `loadHtml`. The page reports back through
 * the `mediaElementView` JavaScript bridge, and that report gates `play` and `stop`. The
 * `pageLoaded` flag makes the page-loaded listener fire once per load. Video fullscreen swaps this
 * view for the player's custom view added to the PDFView, and swaps back when the player leaves
 * fullscreen.
 */
package pdf.media

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import app.display.decrement
import app.elements.Element
import com.github.barteksc.pdfviewer.PDFView

class MediaWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    private val pdfView: PDFView,
    private val fullscreenListener: ElementFullscreenListener?,
    private val viewListener: PageLoadListener
) : WebView(context, attrs) {
    /**
     * Read in `onElementPlayerReady`, so it must be assigned before the loaded page calls the
     * bridge.
     */
    lateinit var element: Element
    lateinit var htmlSource: String

    private var customView: View? = null
    private var pageLoaded = false
    private var fullscreen = false
    private var playerReady = false

    interface ElementFullscreenListener {
        fun onEnterFullscreen()
    }

    interface PageLoadListener {
        fun onPageLoaded(view: MediaWebView?)
    }

    init {
        configureWebView()
    }

    fun getViewRect(): RectF {
        // Because `setPosition` pins the pivot at 0,0, the scaled bounds grow from the top-left
        // corner. For example, x=10, y=20, 100x50 at scale 2 gives RectF(10, 20, 210, 120).
        return RectF(x, y, x + (width * scaleX), y + (height * scaleY))
    }

    fun reset() {
        // `pageLoaded` is not reset here, unlike in `loadHtml`.
        loadUrl("about:blank")
        clearView()
        clearHistory()
    }

    private fun createChromeClient(): WebChromeClient {
        return object : WebChromeClient() {

            override fun getDefaultVideoPoster(): Bitmap? {
                // A 1x1 black bitmap replaces the WebView's default poster shown before playback
                // starts.
                val b = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)
                val c = Canvas(b)
                c.drawARGB(255, 0, 0, 0)
                return b
            }

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // This view is hidden and the player's fullscreen view is added to the PDFView at
                // full size. `customView` is stored before it is added so that `onHideCustomView`
                // can remove that same view.
                enterFullscreen()
                fullscreen = true
                this@MediaWebView.visibility = GONE
                customView = view
                this@MediaWebView.pdfView.addView(customView, params)
                fullscreenListener?.onEnterFullscreen()
            }

            override fun onHideCustomView() {
                // Reverses `onShowCustomView`: it removes the player view, clears the window's
                // fullscreen flag and shows this view again.
                this@MediaWebView.pdfView.removeView(customView)
                customView = null
                fullscreen = false
                exitFullscreen()
                this@MediaWebView.visibility = VISIBLE
            }

            private fun enterFullscreen() {
                val activity = this@MediaWebView.pdfView.context
                if (context is Activity) {
                    val a = activity as Activity

                    a.requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

                    a.window.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                }
            }

            private fun exitFullscreen() {
                val activity = this@MediaWebView.pdfView.context
                if (context is Activity) {
                    val a = activity as Activity
                    a.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                }
            }
        }
    }

    private fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // `onPageFinished` can be called more than once for a load. The flag limits the
                // listener to the first call after each `loadHtml`.
                if(!pageLoaded) {
                    viewListener.onPageLoaded(this@MediaWebView)
                    pageLoaded = true
                }
            }
        }
    }

    private fun configureWebView() {
        // JavaScript is required both for the bridge and for the `play()`/`stop()` calls made
        // through `evaluateJavascript`.
        settings.javaScriptEnabled = true

        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        isScrollContainer = false
        settings.domStorageEnabled = true
        settings.loadWithOverviewMode = true
        // Lets `play()` start playback from code without a user tap.
        settings.mediaPlaybackRequiresUserGesture = false
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.userAgentString = "Mozilla/5.0 (iPad; CPU OS 12_2 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Mobile/15E148"
        webChromeClient = createChromeClient()
        webViewClient = createWebViewClient()

        // Exposes this object to page scripts as `window.mediaElementView`. Only methods marked
        // `@JavascriptInterface` are callable from the page.
        addJavascriptInterface(this, "mediaElementView")
    }

    fun isFullscreen() = fullscreen

    /**
     * The JVM name keeps this method from clashing with the setter generated for the `lateinit`
     * `htmlSource` property.
     */
    @JvmName("applyHtmlSource")
    fun setHtmlSource(htmlSource: String) {
        this.htmlSource = htmlSource
    }

    fun loadHtml() {
        // Both flags are cleared before the new page loads. This means `play`/`stop` stay ignored,
        // and the load listener can fire again, until the new page reports in.
        pageLoaded = false
        playerReady = false
        // Throws if `htmlSource` was never set. A null base URL loads the markup with no origin of
        // its own.
        loadDataWithBaseURL(null, htmlSource, "text/html", "UTF-8", null)
    }

    /**
     * Called by page script on a thread other than the UI thread. That is why playback is posted
     * back to the view's thread instead of being run here.
     */
    @JavascriptInterface
    fun onElementPlayerReady() {
        playerReady = true

        if(element.autoplay) {
            // Autoplay happens only when the element's page, after `decrement()`, equals the
            // PDFView's current page. Players for other pages wait for an explicit `play()`.
            if (element.page.decrement() == pdfView.currentPage) {
                post { play() }
            }
        }
    }

    fun play() {
        // Calls the page's `play()` function. Calls made before the ready callback are dropped,
        // not queued.
        if(playerReady) {
            evaluateJavascript("javascript:play()", null)
        }
    }

    fun stop() {
        if(playerReady) {
            evaluateJavascript("javascript:stop()", null)
        }
    }

    fun setPosition(x: Float, y: Float, scale: Float) {
        this.x = x
        this.y = y

        this.scaleX = scale
        this.scaleY = scale

        // A zero pivot makes scaling anchor at the top-left, so x and y stay the on-screen origin
        // that `getViewRect` relies on.
        this.pivotX = 0f
        this.pivotY = 0f
    }

}
