/*
 * Draws a scroll handle at the bottom of a PDFView: a seek bar that follows and sets the current
 * page, plus an indicator with one or two page thumbnails shown while dragging. setupLayout must
 * run first, because it stores the PDFView, reads the page count, sets the seek bar range and adds
 * this view to the PDFView. setup must run before any thumbnail is drawn, because it supplies the
 * thumbnail cache, the image loader and the page sizes. Drags flow through onSeekProgress into
 * updateThumbnails, and on release into pdfView.jumpTo; scrolling the document flows through
 * setScroll or setPageNum into updateThumbnails, which moves the seek bar. One Handler carries the
 * delayed hide runnable that these paths post or cancel.
 */
package app.scroll

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionManager

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.R

import app.imageloading.GlideImageLoader
import app.display.increment
import app.progress.PageSize
import app.ui.fitSize
import app.ui.scaleForDensity
import pdf.thumbnail.ThumbnailCache

/**
 * coverWidth and coverHeight give the fallback thumbnail size for pages with no known size;
 * lastPageFeature makes the final page show a fixed drawable instead of its thumbnail.
 */
open class ScrollHandleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?,
    private val coverWidth: Int,
    private val coverHeight: Int,
    private val lastPageFeature: Boolean) :
    LinearLayout(context, attrs), ScrollHandle {

    // the layout has to be inflated before the views below are looked up
    init {
        LayoutInflater.from(context).inflate(R.layout.view_scroll_handle, this, true)
    }

    private val indicatorLayout : LinearLayout = findViewById(R.id.indicator_layout)
    private val thumbnailFrame : FrameLayout = findViewById(R.id.thumbnail_frame)
    private val thumbnail : ImageView = findViewById(R.id.thumbnail)
    private val rightThumbnail : ImageView = findViewById(R.id.right_thumbnail)
    private val pageNum : TextView = findViewById(R.id.page_num)
    private val rightPageView : TextView = findViewById(R.id.right_page_num)
    private val thumbnailTouchTarget : View = findViewById(R.id.thumbnail_touch_target)
    private val verticalSeekBar : AppCompatSeekBar = findViewById(R.id.vertical_seek_bar)
    /**
     * This is added to the thumb's x, so the indicator is centered on a point shifted this far
     * from the thumb's left edge.
     */
    private val thumbnailSideOffset = resources.getDimensionPixelSize(R.dimen.scroll_handle_thumbnail_side_offset)

    private lateinit var pdfView: PDFView

    private var pageCount: Int = 0
    private var transitioning = false
    private var dragging = false
    private lateinit var thumbnailsProvider: ThumbnailCache
    private lateinit var imageLoader: GlideImageLoader

    /**
     * Filled by setup through addAll, so calling setup again appends to the sizes already here.
     */
    private val pageSizes: MutableList<PageSize> = ArrayList()

    /**
     * The thumb drawable's bounds are relative to the seek bar's content area, so the left padding
     * is added to reach the seek bar's own coordinates.
     */
    private fun getThumbX(thumb_d: Drawable) =
        thumb_d.bounds.left.toFloat() + verticalSeekBar.paddingLeft + thumbnailSideOffset

    /**
     * The indicator's width is only known after layout, so centering waits for the next layout
     * pass instead of using a width that may be stale.
     */
    private fun setThumbnailViewPosition(thumb_x: Float) {
        requestLayout()

        indicatorLayout.addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // One-shot listener: it removes itself so later layouts don't move the indicator
                // back to an old thumb position.
                v?.removeOnLayoutChangeListener(this)
                indicatorLayout.x = thumb_x - indicatorLayout.width / 2
            }
        })
    }

    /**
     * Last page reported through setScroll; starting at 0 means a first scroll that lands on page
     * 0 does not refresh the thumbnails.
     */
    private var currentPage: Int = 0

    init {
        // Starts invisible until setScroll or show reveals it; setVisibleAnimated later hides it
        // with GONE, and both states count as hidden there.
        visibility = View.INVISIBLE
    }

    /**
     * Keeps transitioning true between start and end or cancel of the slide transition, and also
     * clears it on pause.
     */
    private val transitionListener = object : Transition.TransitionListener {
        override fun onTransitionStart(transition: Transition) {
            transitioning = true
        }

        override fun onTransitionEnd(transition: Transition) {
            transitioning = false
        }

        override fun onTransitionCancel(transition: Transition) {
            transitioning = false
        }

        override fun onTransitionPause(transition: Transition) {
            transitioning = false
        }

        override fun onTransitionResume(transition: Transition) {
            transitioning = true
        }
    }

    private fun isLastPage(index: Int) : Boolean {

        // Without lastPageFeature no index is treated as the last page, so every page gets a real
        // thumbnail.
        return if (lastPageFeature) {
            index == pageCount - 1
        } else false
    }

    // size of the given page, or the scaled cover size when it is unknown
    private fun Int.pageSize(): PageSize =
        pageSizes.getOrElse(this) { PageSize(coverWidth.scaleForDensity(), coverHeight.scaleForDensity()) }

    private fun Int.halved() = this / 2

    private fun Int.doubled() = this * 2

    private fun Int.minusOne() = this - 1

    private fun Int.isEven() = this % 2 == 0

    private fun Int.isOdd() = this % 2 != 0

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view.
     */
    private val handler: Handler = Handler()

    /**
     * Routed through the companion so the runnable calls setVisibleAnimated(false) on this
     * instance.
     */
    private val hideRunnable = Runnable { hideHandle(this) }

    /**
     * Dragging is ignored while the PDF is zoomed or has no pages.
     */
    private fun shouldShowHandle() = pageCount > 0 && pdfView.isZooming().not()

    private fun setVisibleAnimated(visible: Boolean) {
        // Clears every pending hide first, so a hide that is already posted can't undo this
        // change.
        cancelHide()

        // Returns when the view already has the requested visibility, so no transition restarts.
        if ((visibility == View.VISIBLE) == visible) return

        val transition: Transition = Slide(Gravity.BOTTOM).setDuration(250L)
            .addListener(transitionListener)
        TransitionManager.beginDelayedTransition(this, transition)
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun shown(): Boolean {
        return visibility == View.VISIBLE
    }

    override fun setupLayout(pdfView: PDFView) {
        this.pdfView = pdfView

        pageCount = pdfView.pageCount

        // initial state; hide the layout until user starts dragging
        indicatorLayout.visibility = View.GONE

        // Must follow the pageCount assignment above, since getMaxProgress reads it.
        verticalSeekBar.max = getMaxProgress(pdfView)

        verticalSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean,
            ) {
                onSeekProgress(seekBar, progress, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                onSeekStart()

                fadeInIndicator()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                onSeekStop()

                fadeOutIndicator()
            }

        })

        // The handle spans the parent's width and is anchored to its bottom edge, with no margins.
        val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, 0, 0, 0)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }

        pdfView.addView(this, lp)
    }

    // in double-page mode the seek bar counts spreads instead of pages
    private fun getMaxProgress(pdfView: PDFView): Int {
        // In double-page mode five pages give spreads [0], [1,2], [3,4]: 4 halved is 2, odd count, so
        // max 2. Six pages add a lone [5]: 5 halved is 2, plus one for the even count, so max 3.
        var max = pageCount.minusOne()
        // In single-page mode max stays pageCount - 1, so each progress step is one page.
        if (pdfView.isDoublePageMode()) {
            max = max.halved()
            if (pageCount.isEven()) {
                max++
            }
        }
        return max
    }

    open fun scheduleHideAfter(delay: Long) {
        handler.postDelayed(hideRunnable, delay)
    }

    fun isDragging() = dragging

    open fun setup(thumbnails: ThumbnailCache, imageLoader: GlideImageLoader, pageSizes: List<PageSize>) {
        this.thumbnailsProvider = thumbnails
        this.imageLoader = imageLoader
        this.pageSizes.addAll(pageSizes)
    }

    private fun onSeekProgress(seekBar : SeekBar?, progress : Int, fromUser : Boolean) {
        seekBar?.let {
            // Thumbnail placement reads the thumb's drawable bounds, which are valid only once the
            // seek bar is laid out with no layout pending.
            if (it.isLaidOut && !seekBar.isLayoutRequested) {
                // In double-page mode spread p maps to page 2p-1, the left page of the pair (progress 2
                // gives page 3, then pages [3,4]); progress 0 stays on the lone first page.
                val pageIndex = pdfView.run {
                    if (isDoublePageMode()) {
                        progress.doubled().let { doubled ->
                            if (doubled == 0) doubled else doubled.minusOne()
                        }
                    } else {
                        progress
                    }
                }

                updateThumbnails(getPageIndexes(pageIndex), true)
            } else {
                // position the thumbnails once the seek bar has been laid out
                it.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int,
                                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        // Removed on first call so the deferred update runs only once for this
                        // progress value.
                        v?.removeOnLayoutChangeListener(this)
                        val pageIndex = pdfView.run {
                            if (isDoublePageMode()) {
                                progress.doubled().let { doubled ->
                                    if (doubled == 0) doubled else doubled.minusOne()
                                }
                            } else {
                                progress
                            }
                        }
                        updateThumbnails(getPageIndexes(pageIndex), true)
                    }
                })

            }
        }
    }

    private fun onSeekStart() {
        // With no pages or while zoomed, dragging stays false and any pending hide is kept.
        if (shouldShowHandle().not()) return

        dragging = true
        // Stops any fling so momentum does not keep moving the document while the user drags.
        pdfView.stopFling()
        // Only the hide runnable is removed here; cancelHide would remove every callback on the
        // handler.
        handler.removeCallbacks(hideRunnable)
    }

    private fun onSeekStop() {
        dragging = false

        // The hide is posted before the jump, so it is already pending when the document reaches
        // the chosen page.
        scheduleHide()
        val progress = verticalSeekBar.progress.let { p ->
            pdfView.run {
                if (isDoublePageMode()) {
                    // In double-page mode the jump goes to twice the progress, for example
                    // progress 2 jumps to page 4.
                    p.doubled()
                } else {
                    p
                }
            }
        }

        pdfView.jumpTo(progress)
    }

    private fun updateThumbnails(indexes: List<Int>, fromSeekBar : Boolean) {
        if (indexes.isEmpty()) return
        indexes.first().let { p ->
            if (fromSeekBar.not()) {
                // Only updates originating from the document move the seek bar. Setting progress
                // fires the seek listener, which re-enters here through onSeekProgress with
                // fromSeekBar true, and that flag stops the loop.
                verticalSeekBar.progress = pdfView.run {
                    if (pdfView.isDoublePageMode() && indexes.size > 1) {
                        // The right page of a spread maps back to its progress by halving: spread
                        // [3,4] gives 4 halved, so progress 2.
                        val first = indexes[1]
                        first.halved()
                    } else {
                        p
                    }
                }
            }

            // Assumes the seek bar has a thumb drawable; a null thumb throws here.
            val thumb_d = verticalSeekBar.thumb!!
            val thumb_x = getThumbX(thumb_d)

            setThumbnailViewPosition(thumb_x)
            setPageThumbnails(indexes)
        }
    }

    private fun setPageThumbnails(indexes: List<Int>) {
        if (indexes.isEmpty()) return

        val index = indexes[0]
        // The view is sized before the image is requested, so the image loads into a view with the
        // page's proportions.
        positionThumbnail(thumbnail, index)
        // With lastPageFeature on, the final page shows a fixed drawable instead of a cached
        // thumbnail.
        if (isLastPage(index)) {
            showBlankPage(thumbnail)
        } else  {
            val path = thumbnailsProvider.getPagePath(index)
            val secretKey = thumbnailsProvider.secretKey
            val blurred = thumbnailsProvider.isBlurred(index)
            imageLoader.showImage(path, thumbnail, R.color.scroll_handle_thumbnail_placeholder, secretKey, blurred)
        }
        pageNum.text = index.increment().toString()

        // The second thumbnail and its frame appear only for a two-page spread; a single index
        // hides the frame.
        if (indexes.size > 1) {
            val index = indexes[1]
            positionThumbnail(rightThumbnail, index)
            thumbnailFrame.visibility = View.VISIBLE
            if (isLastPage(index)) {
                showBlankPage(rightThumbnail)
            } else {
                val path = thumbnailsProvider.getPagePath(index)
                val secretKey = thumbnailsProvider.secretKey
                val blurred = thumbnailsProvider.isBlurred(index)
                imageLoader.showImage(path, rightThumbnail, R.color.scroll_handle_thumbnail_placeholder, secretKey, blurred)
            }
            rightPageView.text = index.increment().toString()
        } else {
            thumbnailFrame.visibility = View.GONE
        }
    }

    // sizes the thumbnail view to the proportions of the given page
    private fun positionThumbnail(thumbnailView: View, pageIndex: Int) {
        val maxWidth = thumbnailView.resources.getDimensionPixelSize(R.dimen.scroll_handle_thumbnail_max_width).toFloat()
        val maxHeight = thumbnailView.resources.getDimensionPixelSize(R.dimen.scroll_handle_thumbnail_max_height).toFloat()
        // Falls back to the scaled cover size when the index is past the end of pageSizes, for
        // example before setup has run.
        val pageSize = pageIndex.pageSize()
        thumbnailView.layoutParams = thumbnailView.layoutParams!!.fitSize(
            maxWidth, maxHeight, pageSize.width, pageSize.height)
    }

    private fun showBlankPage(imageView: ImageView) {
        imageLoader.showImageResource(R.drawable.scroll_handle_last_page, imageView, R.color.scroll_handle_thumbnail_placeholder)
    }

    private fun getPageIndexes(progress: Int): List<Int> {
        return when {
            // Double-page mode expands the index into its spread; single-page mode keeps the one
            // page.
            pdfView.isDoublePageMode() -> pageRange(progress, pageCount.minusOne())
            else -> mutableListOf(progress)
        }
    }

    // the first page stands alone, every other page is paired with the next one
    private fun pageRange(pageIndex: Int, lastPageIndex: Int): List<Int> {
        if (pageIndex == 0) {
            return mutableListOf(pageIndex)
        }
        // Checked before pairing, because pairing the last index with pageIndex + 1 would go past
        // the last page.
        if (pageIndex == lastPageIndex) {
            return lastPageRange(pageIndex)
        }
        return mutableListOf(pageIndex, pageIndex + 1)
    }

    private fun lastPageRange(pageIndex: Int): List<Int> {
        // With an odd count the last page closes a pair: 5 pages give last index 4 and spread
        // [3,4]. With an even count it stands alone: 6 pages give [5].
        return if (pageCount.isOdd()) {
            mutableListOf(pageIndex - 1, pageIndex)
        } else {
            mutableListOf(pageIndex)
        }
    }

    private fun fadeOutIndicator() {
        indicatorLayout.animate().alpha(0f)
            .setDuration(300L)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Uses GONE rather than INVISIBLE, so the indicator gives up its layout space
                    // after fading.
                    indicatorLayout.visibility = View.GONE
                }
            })
    }

    private fun fadeInIndicator() {
        indicatorLayout.alpha = 0f
        indicatorLayout.visibility = View.VISIBLE

        indicatorLayout.animate().alpha(1f)
            .setDuration(300L)
            .setListener(null)
    }

    open fun show() {
        // Shows the handle at once, without the slide transition that setVisibleAnimated uses.
        visibility = View.VISIBLE
    }

    override fun scheduleHide() {
        // Each call posts another hide, so several can be pending until one runs or cancelHide
        // clears them.
        handler.postDelayed(hideRunnable, 1000L)
    }

    override fun removeFromParent() {
        pdfView.removeView(this)
    }

    override fun getViewRect(): RectF {
        return RectF(x, y, x + width, y + height)
    }

    override fun setPageNum(pageNum: IntArray) {
        val indexes = pageNum.toList()
        // Passes false so the seek bar moves to match the reported pages.
        updateThumbnails(indexes, false)
        invalidate()
    }

    override fun setScroll(position: Float) {
        if (!shown()) {
            show()
        } else {
            // Already shown, so only the pending hide is dropped to keep the handle up during the
            // scroll.
            handler.removeCallbacks(hideRunnable)
        }
        val pageNumber: Int = pdfView.getPageAtPositionOffset(position)
        // Thumbnails refresh only when the page under the scroll position changes, not on every
        // scroll offset.
        if (pageNumber != currentPage) {
            currentPage = pageNumber
            // Assumes the PDFView returns a page array for every page number it reports; null
            // would throw.
            val pageIndexes = pdfView.getPagesOf(pageNumber)!!.asList()
            updateThumbnails(pageIndexes, false)
            invalidate()
        }
    }

    companion object {
        private val TAG = ScrollHandleView::class.java.simpleName

        private fun hideHandle(view: ScrollHandleView) = view.setVisibleAnimated(false)
    }

    fun cancelHide() {
        // Passing null removes every callback and message on this handler, not only the hide
        // runnable.
        handler.removeCallbacksAndMessages(null)
    }

    fun toggleVisibility() {
        // INVISIBLE counts as not visible, so the first toggle from the initial state shows the
        // handle.
        setVisibleAnimated((visibility == View.VISIBLE).not())
    }

}
