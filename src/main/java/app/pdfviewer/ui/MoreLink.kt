/*
 * Builds a card-shaped menu of four PDF actions (bookmarks, thumbnails, text extraction, settings)
 * and lets callers label, wire, enable, disable or remove each one. The constructor inflates the
 * layout and looks up every row, icon and title, so the other methods can be called right after
 * construction. Icons and titles are tinted with color state lists, so changing a view's enabled
 * or activated state also changes its color.
 */
package app.pdfviewer.ui

import com.github.barteksc.pdfviewer.R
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

class MoreLink(context: Context) : CardView(context) {

    /**
     * Assigned once in initViews; the references stay set after an item is removed from
     * actionsContainer, so later setters still act on the detached view.
     */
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
        enabledColor: Int = context.getColorCompat(R.color.pdf_action_enabled),
        disabledColor: Int = context.getColorCompat(R.color.pdf_action_disabled)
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

    /**
     * Inflates the layout into this card, then binds, activates and tints its views; it runs from
     * init, before any public method can read the lateinit fields.
     */
    private fun initViews(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) {

        // attachToRoot is true, so the layout's root becomes this card's child and the lookups
        // below search inside it.
        LayoutInflater.from(context).inflate(R.layout.view_pdf_actions_menu, this, true)

        actionsContainer = findViewById(R.id.pdf_actions_container)
        bookmarksItemView = findViewById(R.id.pdf_action_bookmarks)
        thumbnailsItemView = findViewById(R.id.pdf_action_thumbnails)
        extractTextItemView = findViewById(R.id.pdf_action_extract_text)
        settingsItemView = findViewById(R.id.pdf_action_settings)
        bookmarksItemIconView = findViewById(R.id.pdf_action_bookmarks_icon)
        thumbnailsItemIconView = findViewById(R.id.pdf_action_thumbnails_icon)
        extractTextItemIconView = findViewById(R.id.pdf_action_extract_text_icon)
        settingsItemIconView = findViewById(R.id.pdf_action_settings_icon)
        bookmarksItemTitleView = findViewById(R.id.pdf_action_bookmarks_title)
        thumbnailsItemTitleView = findViewById(R.id.pdf_action_thumbnails_title)
        extractTextItemTitleView = findViewById(R.id.pdf_action_extract_text_title)
        settingsItemTitleView = findViewById(R.id.pdf_action_settings_title)

        // Starts activated so the bookmark item can show its enabled color. setActivated on a view
        // group also reaches its children, so the icon and title follow only if they sit inside
        // the item view.
        bookmarksItemView.isActivated = true

        // Specs are tried in order and the empty spec matches everything, so an enabled but not
        // activated bookmark icon falls through to the disabled color.
        bookmarksItemIconView.imageTintList = buildColorStateList(context)
        // The other three items use the plain tint list, which ignores the activated state.
        thumbnailsItemIconView.imageTintList = context.tintColorStateList()
        extractTextItemIconView.imageTintList = context.tintColorStateList()
        settingsItemIconView.imageTintList = context.tintColorStateList()

        bookmarksItemTitleView.setTextColor(buildColorStateList(context))
        thumbnailsItemTitleView.setTextColor(context.tintColorStateList())
        extractTextItemTitleView.setTextColor(context.tintColorStateList())
        settingsItemTitleView.setTextColor(context.tintColorStateList())

    } // END initViews

    /**
     * A false value greys the bookmark item through its tint list even while the item stays
     * enabled and clickable.
     */
    fun setBookmarksItemActivated(isActivated: Boolean) {
        bookmarksItemView.isActivated = isActivated
    }

    /**
     * setEnabled does not cascade to child views, so the row, icon and title are each set to keep
     * clicks and colors in step; a disabled row does not deliver clicks to its listener.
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
     * Counts whatever children remain, so this is true only once every child of the container has
     * been removed.
     */
    fun isActionsContainerEmpty() = actionsContainer.childCount == 0

    /**
     * removeView has no effect if the view is not a child, so a second call does nothing.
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

    /**
     * Takes a drawable resource id; the bookmark tint list still applies to the new image.
     */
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

    /**
     * The thumbnails row is labeled with pageOverviewTitle.
     */
    fun setStrings(strings: SettingsActionsMenuViewStrings) {
        bookmarksItemTitleView.text = strings.bookmarksTitle
        thumbnailsItemTitleView.text = strings.pageOverviewTitle
        extractTextItemTitleView.text = strings.extractTextTitle
        settingsItemTitleView.text = strings.settingsTitle
    }

    fun setThumbnailsItemListener(clickListener: View.OnClickListener) {
        thumbnailsItemView.setOnClickListener(clickListener)
    }

    companion object
}
