package app.pdfviewer.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import app.ui.getColorCompat
import com.github.barteksc.pdfviewer.D_2
import com.github.barteksc.pdfviewer.G_2
import com.github.barteksc.pdfviewer.H_2

/**
 * Card holding the viewer's action items (bookmarks, thumbnails, extract text, settings). Items
 * can be disabled or removed one by one, and callers can ask whether any remain.
 */
class MoreLink(context: Context) : CardView(context) {

    private lateinit var actionsContainer: ViewGroup
    private lateinit var bookmarksItemView: View
    private lateinit var thumbnailsItemView: View
    private lateinit var extractTextItemView: View
    private lateinit var settingsItemView: View
    private lateinit var bookmarksItemIconView: AppCompatImageView
    private lateinit var thumbnailsItemIconView: AppCompatImageView
    private lateinit var extractTextItemIconView: AppCompatImageView
    private lateinit var settingsItemIconView: AppCompatImageView
    private lateinit var bookmarksItemTitleView: AppCompatTextView
    private lateinit var thumbnailsItemTitleView: AppCompatTextView
    private lateinit var extractTextItemTitleView: AppCompatTextView
    private lateinit var settingsItemTitleView: AppCompatTextView

    init {
        initViews(context)
    }

    // Like tintColorStateList, but the enabled color also requires the activated state
    private fun buildColorStateList(
        context: Context,
        enabledColor: Int = context.getColorCompat(D_2.n),
        disabledColor: Int = context.getColorCompat(D_2.p)
    ) = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_checked, android.R.attr.state_activated),
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_activated),
            intArrayOf()
        ),
        intArrayOf(
            enabledColor,
            enabledColor,
            disabledColor
        )
    )

    private fun initViews(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) {

        // Attaches the inflated layout to this card, so the lookups below must run after it. Each
        // id has to exist in that layout or the non-null fields fail to initialize.
        LayoutInflater.from(context).inflate(H_2.l, this, true)

        actionsContainer = findViewById(G_2.a)
        bookmarksItemView = findViewById(G_2.j)
        thumbnailsItemView = findViewById(G_2.w0)
        extractTextItemView = findViewById(G_2.y)
        settingsItemView = findViewById(G_2.p0)
        bookmarksItemIconView = findViewById(G_2.h)
        thumbnailsItemIconView = findViewById(G_2.u0)
        extractTextItemIconView = findViewById(G_2.w)
        settingsItemIconView = findViewById(G_2.n0)
        bookmarksItemTitleView = findViewById(G_2.i)
        thumbnailsItemTitleView = findViewById(G_2.v0)
        extractTextItemTitleView = findViewById(G_2.x)
        settingsItemTitleView = findViewById(G_2.o0)

        // Starts activated because the bookmarks colors from buildColorStateList fall through to
        // the disabled color without state_activated.
        bookmarksItemView.isActivated = true

        // Only the bookmarks item uses the activated-dependent colors. The other items change
        // color on the enabled state alone.
        bookmarksItemIconView.imageTintList = buildColorStateList(context)
        thumbnailsItemIconView.imageTintList = context.tintColorStateList()
        extractTextItemIconView.imageTintList = context.tintColorStateList()
        settingsItemIconView.imageTintList = context.tintColorStateList()

        bookmarksItemTitleView.setTextColor(buildColorStateList(context))
        thumbnailsItemTitleView.setTextColor(context.tintColorStateList())
        extractTextItemTitleView.setTextColor(context.tintColorStateList())
        settingsItemTitleView.setTextColor(context.tintColorStateList())

    } // END initViews

    /**
     * With false, the bookmarks item can show the disabled color while it is still enabled and
     * still takes clicks.
     */
    fun setBookmarksItemActivated(isActivated: Boolean) {
        bookmarksItemView.isActivated = isActivated
    }

    /**
     * setEnabled does not pass down to child views, so the icon and title are set directly. Their
     * tints read their own enabled state.
     */
    fun setBookmarksItemEnabled(isEnabled: Boolean) {
        bookmarksItemView.isEnabled = isEnabled
        bookmarksItemIconView.isEnabled = isEnabled
        bookmarksItemTitleView.isEnabled = isEnabled
    }

    fun setExtractTextItemEnabled(isEnabled: Boolean) {
        extractTextItemView.isEnabled = isEnabled
        extractTextItemIconView.isEnabled = isEnabled
        extractTextItemTitleView.isEnabled = isEnabled
    }

    fun setSettingsItemEnabled(isEnabled: Boolean) {
        settingsItemView.isEnabled = isEnabled
        settingsItemIconView.isEnabled = isEnabled
        settingsItemTitleView.isEnabled = isEnabled
    }

    fun setThumbnailsItemEnabled(isEnabled: Boolean) {
        thumbnailsItemView.isEnabled = isEnabled
        thumbnailsItemIconView.isEnabled = isEnabled
        thumbnailsItemTitleView.isEnabled = isEnabled
    }

    /**
     * True once every item has been removed, or when the layout holds no items.
     */
    fun isActionsContainerEmpty() = actionsContainer.childCount == 0

    /**
     * Removing an item that is already gone does nothing. The field still points at the detached
     * view, so later setters on it have no visible effect.
     */
    fun removeBookmarksItem() {
        actionsContainer.removeView(bookmarksItemView)
    }

    fun removeExtractTextItem() {
        actionsContainer.removeView(extractTextItemView)
    }

    fun removeSettingsItem() {
        actionsContainer.removeView(settingsItemView)
    }

    fun removeThumbnailsItem() {
        actionsContainer.removeView(thumbnailsItemView)
    }

    fun setBookmarkIcon(icon: Int) {
        bookmarksItemIconView.setImageResource(icon)
    }

    fun setBookmarksItemListener(clickListener: View.OnClickListener) {
        bookmarksItemView.setOnClickListener(clickListener)
    }

    fun setExtractTextItemListener(clickListener: View.OnClickListener) {
        extractTextItemView.setOnClickListener(clickListener)
    }

    fun setSettingsItemListener(clickListener: View.OnClickListener) {
        settingsItemView.setOnClickListener(clickListener)
    }

    fun setStrings(strings: ActionsMenuStrings) {
        bookmarksItemTitleView.text = strings.bookmarksTitle
        // The thumbnails item shows the page-overview title.
        thumbnailsItemTitleView.text = strings.pageOverviewTitle
        extractTextItemTitleView.text = strings.extractTextTitle
        settingsItemTitleView.text = strings.settingsTitle
    }

    fun setThumbnailsItemListener(clickListener: View.OnClickListener) {
        thumbnailsItemView.setOnClickListener(clickListener)
    }

    companion object
}
