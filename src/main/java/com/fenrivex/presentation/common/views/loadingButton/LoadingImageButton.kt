/*
 * Shows an image button whose icon follows a download state and, while downloading, draws a
 * circular progress arc over that icon. Construction reads the styled attributes for the four
 * icons and for the arc's width, colour and padding, then installs a mutated copy of the
 * background. The show* methods go through the private state setter, which swaps the icon. The
 * lazily built ProgressSpinnerDrawable gets square bounds from onSizeChanged and is drawn by
 * onDraw only in DOWNLOADING. Its animators are disposed when an observed lifecycle reaches
 * ON_DESTROY.
 */
package com.fenrivex.presentation.common.views.loadingButton

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.fenrivex.R
import app.util.addLifecycleObserver

class LoadingImageButton(context: Context, attributeSet: AttributeSet) : AppCompatImageButton(context, attributeSet), LifecycleObserver {

    /**
     * Extra inset in pixels on every side of the arc's square, read from the styled attributes and
     * 0 when absent.
     */
    var paddingProgress = 0.0f
    lateinit var drawableImage: Drawable
    var spinningBarWidth = context.resources.getDimension(R.dimen.loading_button_stroke)
    var spinningBarColor = ContextCompat.getColor(context, R.color.colorAccent)

    /**
     * Built on first use from spinningBarWidth and spinningBarColor as they are at that moment, so
     * later changes to those fields do not reach the arc; init reads the styled values before any
     * access.
     */
    private val progressDrawable by lazy {
        buildProgressDrawable()
    }

    /**
     * These are assigned only in readStyledAttributes, and getDrawableForState reads them, so that
     * method must have run before any state lookup.
     */
    private lateinit var downloadDrawable: Drawable
    private lateinit var loaderDrawable: Drawable
    private lateinit var problemDrawable: Drawable
    private lateinit var downloadFinishDrawable: Drawable

    var state: DownloadState = DownloadState.DOWNLOAD
        /**
         * Setting the current state again returns early, so the icon is replaced only on a real
         * transition.
         */
        private set(newState) {
            if (field == newState) {
                return
            }

            field = newState
            drawableImage = getDrawableForState(newState)
            setImageDrawable(drawableImage)
        }

    init {
        applyStyleAttributes(context, attributeSet, 0)
    }

    private fun readStyledAttributes(context: Context, typedArray: TypedArray) {
        with(typedArray) {

            // Each icon falls back to a bundled drawable when its attribute is not set.
            downloadDrawable = getDrawable(1) ?: ContextCompat.getDrawable(context, R.drawable.ic_download)!!
            loaderDrawable = getDrawable(2) ?:  ContextCompat.getDrawable(context, R.drawable.ic_loader)!!
            problemDrawable = getDrawable(3) ?: ContextCompat.getDrawable(context, R.drawable.ic_problem)!!
            downloadFinishDrawable = getDrawable(0) ?: ContextCompat.getDrawable(context, R.drawable.ic_download_finished)!!

            // The setter is bypassed here because the state is still its initial DOWNLOAD value,
            // which would make the setter return early.
            drawableImage = getDrawableForState(state)
            setImageDrawable(drawableImage)

            spinningBarWidth = getDimension(
                    6,
                    context.resources.getDimension(R.dimen.loading_button_stroke))

            spinningBarColor = getColor(
                    4,
                    ContextCompat.getColor(context, 2131099756))

            paddingProgress = getDimension(5, 0.0f)
        }
    }

    private fun buildProgressDrawable(): ProgressSpinnerDrawable = ProgressSpinnerDrawable(this, spinningBarWidth, spinningBarColor).apply {
        callback = this@LoadingImageButton
    }

    /**
     * ERROR and EXPIRED share the same problem icon.
     */
    private fun getDrawableForState(state: DownloadState) = when (state) {
        DownloadState.DOWNLOAD -> downloadDrawable
        DownloadState.DOWNLOADING -> loaderDrawable
        DownloadState.ERROR -> problemDrawable
        DownloadState.EXPIRED -> problemDrawable
        DownloadState.DOWNLOADED-> downloadFinishDrawable
    }

    private fun applyStyleAttributes(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) {
        val typedArray = attributeSet?.let {
            context.obtainStyledAttributes(attributeSet, R.styleable.LoadingImageButton, defStyleAttr, 0)
        }
        val backgroundArray = attributeSet?.let {
            context.obtainStyledAttributes(attributeSet, intArrayOf(android.R.attr.background), defStyleAttr, 0)
        }
        // Without an android:background attribute, the transparent fallback from
        // resolveBackgroundDrawable is used.
        val backgroundDrawable = backgroundArray?.getDrawable(0) ?: resolveBackgroundDrawable()
        // Use a mutated copy so the shared drawable state is not changed
        val background = backgroundDrawable.constantState?.newDrawable()?.mutate()
        setBackgroundCompat(background ?: backgroundDrawable)

        // The attributes must be read before both arrays are recycled below.
        typedArray?.let {
            readStyledAttributes(context, typedArray)
        }

        typedArray?.recycle()
        backgroundArray?.recycle()
        context.addLifecycleObserver(this)
    }

    /**
     * Turns the platform's transparent ColorDrawable into a GradientDrawable of the same colour;
     * any other drawable type is returned unchanged.
     */
    private fun resolveBackgroundDrawable(): Drawable {
        val transparentDrawable = ContextCompat.getDrawable(context, android.R.color.transparent)!!
        return if (transparentDrawable is ColorDrawable) {
            GradientDrawable().apply { setColor(transparentDrawable.color) }
        } else {
            transparentDrawable
        }
    }

    private fun setBackgroundCompat(drawable: Drawable) {
        background = drawable
    }

    /**
     * Ends the spinner's animators; if the progress drawable was never used, this call creates it
     * first.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun dispose() {
        progressDrawable.disposeAnimators()
    }

    fun showDownload(){
        state = DownloadState.DOWNLOAD
    }

    /**
     * Switches the arc to a fixed percentage, which stops a running spinner; the drawable clamps
     * the value to 0–100.
     */
    fun showProgress(progress: Float) {
        state = DownloadState.DOWNLOADING
        progressDrawable.setDeterminateProgress(progress)
    }

    fun showDownloaded(){
        state = DownloadState.DOWNLOADED
    }

    fun showError(){
        state = DownloadState.ERROR
    }

    fun showExpired(){
        state = DownloadState.EXPIRED
    }

    /**
     * Does nothing when the spinner is already indeterminate in DOWNLOADING; otherwise it switches
     * the type and starts the animators, whose updates keep invalidating this view.
     */
    fun showDownloading() {
        if (state == DownloadState.DOWNLOADING && progressDrawable.progressType == ProgressType.INDETERMINATE) {
            return
        }
        state = DownloadState.DOWNLOADING
        with(progressDrawable) {
            progressType = ProgressType.INDETERMINATE
            start()
        }
    }

    /**
     * The arc is drawn over the icon; if the indeterminate animators are not running yet, this
     * call starts them instead of drawing.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (state == DownloadState.DOWNLOADING) {
            progressDrawable.drawOrStart(canvas)
        }
    }

    /**
     * Bounds depend on both the view size and the background's padding, so they are recomputed on
     * every size change.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val bgPadding = Rect()
        background.getPadding(bgPadding)
        progressDrawable.bounds = progressDrawable.computeBounds(width,
                height,
                paddingProgress,
                bgPadding)
    }
}
