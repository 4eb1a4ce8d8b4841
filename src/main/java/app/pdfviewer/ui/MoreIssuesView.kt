/*
 * Shows a paged, looping strip of other issues, with a back button, title, background, progress
 * spinner and placeholder. setItems puts in new data, adds a copy of the last item before and of
 * the first after, registers a ScrollStateListener for the new count, then jumps to a start page.
 * When a swipe stops on a copy, the listener jumps without animation to the real page it copies.
 * The page transformer and item decoration make neighbouring cards peek in from both sides. The
 * rect getters and setLayoutTransform let a parent place the view and hit-test it.
 */
package app.pdfviewer.ui

import android.content.Context
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.model.LastPageItem
import com.github.barteksc.pdfviewer.R
import com.google.android.material.button.MaterialButton
import kotlin.math.abs

internal class MoreIssuesView(context: Context) : FrameLayout(context) {

    private val backButton: MaterialButton
    private val backgroundView: View
    private val titleText: TextView

    private val moreIssuesPager: ViewPager2
    private val progressBar: ProgressBar
    private val placeholderImage: ImageView
    private var adapter: MoreIssuesAdapter? = null

    private var moreIssuesItemListener: ((String, String) -> Unit)? = null
    private var scrollStateListener: ScrollStateListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_more_issues, this, true)
        backButton = findViewById(R.id.more_issues_back)
        backgroundView = findViewById(R.id.more_issues_background)
        titleText = findViewById(R.id.more_issues_title)

        moreIssuesPager = findViewById(R.id.more_issues_pager)
        progressBar = findViewById(R.id.more_issues_progress)
        placeholderImage = findViewById(R.id.more_issues_placeholder)

        // The view starts in a loading state: background hidden and spinner shown until a caller
        // changes them.
        setBackgroundVisible(false)
        setProgressVisible(true)
        setupAdapter()
    }

    fun getMoreIssuesView(): ViewPager2 = moreIssuesPager

    private fun scrollToPosition(itemsCount: Int, position: Int) {
        val animate = false
        // Index 0 holds the copy of the last item, so 0 becomes 1, the real first item. Other
        // values pass unchanged. With itemsCount 3, position 4 fails the check and no jump
        // happens.
        val pos = if (position == 0) position + 1 else position
        if (itemsCount >= pos) moreIssuesPager.setCurrentItem(pos, animate)
    }

    private fun setupAdapter() {
        adapter = MoreIssuesAdapter(
            items = emptyList()
        ).apply {
            setItemClickListener { id, groupName ->
                moreIssuesItemListener?.invoke(id, groupName)
            }
        }
        moreIssuesPager.setAdapter(adapter)
        setupPager()
    }

    private fun setupPager() {
        // One page kept laid out on each side gives the neighbour cards the transformer moves into
        // view.
        moreIssuesPager.offscreenPageLimit = 1
        val margin = resources.getDimension(R.dimen.more_issues_next_item_visible) + resources.getDimension(R.dimen.more_issues_item_margin)
        // A centred page (pos 0) has a clear overlay and no shift. A neighbour at pos 1 gets a
        // fully opaque overlay and moves left by margin, the visible-edge size plus the item gap,
        // so part of it shows beside the current card.
        moreIssuesPager.setPageTransformer { page, pos ->
            page.findViewById<View>(R.id.more_issue_overlay).alpha = abs(pos)
            page.translationX = -margin * pos
        }
        moreIssuesPager.addItemDecoration(BoxedLeftItemModel(context, R.dimen.more_issues_item_margin))
    }

    fun setItems(data: List<LastPageItem>, position: Int) {
        // The ViewPager2's first child is its inner RecyclerView. The listener from any earlier
        // call is removed first, so only one listener, with the current count, reacts to scrolls.
        val view = moreIssuesPager.getChildAt(0) as RecyclerView
        scrollStateListener?.let { view.removeOnScrollListener(it) }
        scrollStateListener = ScrollStateListener(data.size).also { view.addOnScrollListener(it) }
        adapter?.replaceItems(data.map {
            MoreIssuesItemViewData(
                id = it.id,
                coverUrl = it.coverUrl,
                publicationName = it.name,
                groupName = it.groupName,
                width = it.width,
                height = it.height
            )

        })
        scrollToPosition(data.size, position)
    }

    fun getBackButtonViewRect(): RectF {
        // This view's x and y are added to the button's offset inside it. Width and height are the
        // unscaled view sizes.
        val left = x + backButton.x
        val top = y + backButton.y
        return RectF(left, top, left + backButton.width, top + backButton.height)
    }

    fun getMoreIssuesViewRect(): RectF {
        val left = x + moreIssuesPager.x
        val top = y + moreIssuesPager.y
        return RectF(left, top, left + moreIssuesPager.width, top + moreIssuesPager.height)
    }

    fun setLayoutTransform(x: Float, y: Float, scale: Float) {
        this.x = x
        this.y = y
        this.scaleX = scale
        this.scaleY = scale

        // With the pivot at the top-left, scaling grows from that corner, so x and y stay the
        // top-left position.
        pivotX = 0f
        pivotY = 0f
    }

    fun setBackButtonVisible(show: Boolean) {
        backButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setBackgroundVisible(show: Boolean) {
        backgroundView.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setProgressVisible(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setPlaceholderVisible(show: Boolean) {
        placeholderImage.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setBackButtonListener(onBackButtonClicked: () -> Unit) {
        backButton.setOnClickListener {
            onBackButtonClicked.invoke()
        }
    }

    fun setMoreIssuesItemListener(onItemCLicked: (String, String) -> Unit) {
        moreIssuesItemListener = onItemCLicked
    }

    fun setStrings(lastPageTitle: String) {
        titleText.text = lastPageTitle
    }

    fun setTitle(title: String) {
        titleText.text = title
    }

    /**
     * itemCount is the real item count, without the two copies. With 3 items, indices are 0 to 4.
     * Stopping at 0 jumps to 3, the real last item, and stopping at 4 jumps to 1, the real first.
     * Acting only when scrolling is idle keeps the jump from cutting into a swipe.
     */
    inner class ScrollStateListener(private val itemCount: Int) : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val position = moreIssuesPager.currentItem
                if (position == 0) {
                    moreIssuesPager.setCurrentItem(itemCount, false)
                } else if (position > itemCount) {
                    moreIssuesPager.setCurrentItem(1, false)
                }
            }
        }
    }
}
