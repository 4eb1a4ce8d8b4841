package app.pdfviewer.ui

import com.github.barteksc.pdfviewer.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.github.barteksc.pdfviewer.view.SettingsModePickerItem

/**
 * Displays a mode picking options which allows user to
 * select desired scroll mode and direction.
 *
 * @param context Context for which this view will be constructed. Shouldn't be [Context.getApplicationContext]
 */
internal class SettingsModePickerView @JvmOverloads constructor(
    context: Context
) : CardView(context) {

    /**
     * Every view below is assigned in initViews, which runs from init, so they are set before any
     * public member can be used.
     */
    private lateinit var scrollModeHeaderView: AppCompatTextView
    private lateinit var scrollModeSwipeView: SettingsModePickerItem
    private lateinit var scrollModeScrollView: SettingsModePickerItem
    private lateinit var pageDirectionHeaderView: AppCompatTextView
    private lateinit var pageDirectionHorizontalView: SettingsModePickerItem
    private lateinit var pageDirectionVerticalView: SettingsModePickerItem
    /**
     * Set only by setStrings. The pageScrollMode setter and any click read it only after
     * setStrings has run.
     */
    private lateinit var strings: SettingsModePickerStrings

    /**
     * [ScrollMode] that is presented to the user as current scroll mode. Setting it
     * doesn't trigger listener!
     */
    var pageScrollMode: ScrollMode = ScrollMode.SWIPE
        set(value) {
            // The property initializer writes the backing field directly, so this setter never
            // runs during construction.
            field = value
            updateScrollModeViews(value)
        }

    /**
     * [ScrollDirection] that is presented to the user as current scroll direction. Setting it
     * doesn't trigger listener!
     */
    var pageScrollDirection: ScrollDirection = ScrollDirection.HORIZONTAL
        set(value) {
            field = value
            updateDirectionViews(value)
        }

    /**
     * Optional listener which gets notified on scroll mode/direction change. Null
     * can be provided to detach this [ScrollSettingsListener].
     */
    var onModeChangedListener: ScrollSettingsListener? = null

    private fun getModeLabel(mode: ScrollMode) = when (mode) {
        ScrollMode.SWIPE -> strings.scrollModeSwipe
        ScrollMode.SCROLL -> strings.scrollModeScroll
    }

    init {
        initViews(context)
    }

    private fun initViews(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) {
        LayoutInflater.from(context)
            .inflate(R.layout.view_settings_mode_picker, this, true);
        scrollModeHeaderView = findViewById(R.id.scroll_mode_header)
        scrollModeSwipeView = findViewById(R.id.scroll_mode_swipe)
        scrollModeScrollView = findViewById(R.id.scroll_mode_scroll)
        pageDirectionHeaderView = findViewById(R.id.page_direction_header)
        pageDirectionHorizontalView = findViewById(R.id.page_direction_horizontal)
        pageDirectionVerticalView = findViewById(R.id.page_direction_vertical)
        scrollModeSwipeView.setOnClickListener(::onSwipeModeClick)
        scrollModeScrollView.setOnClickListener(::onScrollModeClick)
        pageDirectionHorizontalView.setOnClickListener(::onHorizontalDirectionClick)
        pageDirectionVerticalView.setOnClickListener(::onVerticalDirectionClick)
    }

    private fun onSwipeModeClick(view: View) {
        setPageTransitionModeAndTriggerListener(ScrollMode.SWIPE)
    }

    private fun onScrollModeClick(view: View) {
        setPageTransitionModeAndTriggerListener(ScrollMode.SCROLL)
    }

    private fun onHorizontalDirectionClick(view: View) {
        setPageScrollDirectionAndTriggerListener(ScrollDirection.HORIZONTAL)
    }

    private fun onVerticalDirectionClick(view: View) {
        setPageScrollDirectionAndTriggerListener(ScrollDirection.VERTICAL)
    }

    private fun updateScrollModeViews(mode: ScrollMode) {
        scrollModeSwipeView.isActivated = mode == ScrollMode.SWIPE
        scrollModeScrollView.isActivated = mode == ScrollMode.SCROLL
        // This keeps the scrollModeHeader text that setStrings placed here.
        if (::strings.isInitialized) scrollModeHeaderView.text = strings.scrollModeHeader
        // The Scroll item's icon follows the activated state of the horizontal direction view.
        // That state must already be updated when this runs, or the icon reflects the previous
        // direction.
        if (pageDirectionHorizontalView.isActivated) {
            scrollModeScrollView.setIcon(R.drawable.ic_pdf_scroll_horizontal)
        } else {
            scrollModeScrollView.setIcon(R.drawable.ic_pdf_scroll_vertical)
        }
    }

    private fun updateDirectionViews(mode: ScrollDirection) {
        pageDirectionHorizontalView.isActivated = mode == ScrollDirection.HORIZONTAL
        pageDirectionVerticalView.isActivated = mode == ScrollDirection.VERTICAL
    }

    private fun setPageScrollDirectionAndTriggerListener(direction: ScrollDirection) {
        pageScrollDirection = direction
        // This refreshes the mode views after the direction changes so the Scroll icon matches the
        // new direction. Setting pageScrollDirection directly does not refresh the icon.
        updateScrollModeViews(pageScrollMode)
        onModeChangedListener?.onScrollDirectionChanged(direction)
    }

    private fun setPageTransitionModeAndTriggerListener(mode: ScrollMode) {
        pageScrollMode = mode
        // The listener fires only from clicks. Public setters update the views silently.
        onModeChangedListener?.onScrollModeChanged(mode)
    }

    /**
     * Sets human readable strings of this view.
     *
     * @param strings Strings to set.
     */
    public fun setStrings(strings: SettingsModePickerStrings) {
        this.strings = strings
        scrollModeHeaderView.text = strings.scrollModeHeader
        scrollModeSwipeView.setLabel(strings.scrollModeSwipe)
        scrollModeScrollView.setLabel(strings.scrollModeScroll)
        pageDirectionHeaderView.text = strings.pageDirectionHeader
        pageDirectionHorizontalView.setLabel(strings.pageDirectionHorizontal)
        pageDirectionVerticalView.setLabel(strings.pageDirectionVertical)
    }
}
