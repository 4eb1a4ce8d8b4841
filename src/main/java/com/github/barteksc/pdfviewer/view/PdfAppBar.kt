/*
 * Builds the top bar of a PDF viewer from an inflated toolbar layout and passes each action to a
 * callback the caller supplies. On tablets the actions are toolbar menu items. On other devices
 * search gets its own icon, and the other actions sit in a MoreLink popup opened from an overflow
 * icon, so most public setters check context.isTablet and change only one of the two sets. When
 * the search action view expands, the other actions are hidden and the search-start callback
 * fires; when it collapses, they return and the stop callback fires. Show, hide and toggle share
 * one main-thread handler and one slide transition, and each of them first cancels any pending
 * hide.
 */
package com.github.barteksc.pdfviewer.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.view.iterator
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionManager
import app.display.styleMenuItem
import app.pdfviewer.ui.PdfAppBarStrings
import app.pdfviewer.ui.ScrollDirection
import app.pdfviewer.ui.ScrollMode
import app.pdfviewer.ui.ScrollSettingsListener
import app.pdfviewer.ui.SettingsModePickerView
import app.pdfviewer.ui.MoreLink
import app.ui.createPopup
import app.ui.getColorCompat
import app.ui.getDrawableOrThrow
import app.ui.isTablet
import app.ui.setFormattedText
import com.github.barteksc.pdfviewer.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar

/**
 * The constructor requires an AttributeSet, so the bar is built by layout inflation, and the init
 * block inflates its children at once.
 */
internal class PdfAppBar(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private lateinit var appBarContainer: LinearLayoutCompat

    private lateinit var appBarLayout: AppBarLayout

    /**
     * Callers can read it, but it is only assigned in initViews.
     */
    lateinit var toolBar: MaterialToolbar
        private set

    private lateinit var searchItem: MenuItem
    /**
     * Cast from the search menu item's action view, so the menu resource must declare a
     * PdfSearchView there or initViews throws.
     */
    lateinit var searchView: PdfSearchView

    /**
     * Shown only on non-tablet devices, where tapping it expands the same searchItem action view
     * that tablets use.
     */
    private lateinit var searchItemView: AppCompatImageView

    private var searchActive: Boolean = false

    /**
     * These overrides are never required: when one is null, updateBookmarkItem uses a color
     * resource instead, and navigation-icon tinting is skipped.
     */
    private var activeIconColor: Int? = null

    private var inactiveIconColor: Int? = null

    private var iconTintColor: Int? = null

    private lateinit var appBarStrings: PdfAppBarStrings

    /**
     * The same callbacks are fired from tablet toolbar items and from the popup entries; when a
     * callback is null the tap is still consumed and nothing else happens.
     */
    var onSettingsMenuClickListener: (() -> Unit)? = null

    var onThumbnailsMenuClickListener: (() -> Unit)? = null

    var onBookmarksMenuClickListener: (() -> Unit)? = null

    var onExtractTextMenuClickListener: (() -> Unit)? = null

    /**
     * Fired from hideAllMenuItems and showAllMenuItems, which run when the search action view
     * expands or collapses, not when the search item is clicked.
     */
    var onSearchModeStartListener: (() -> Unit)? = null

    var onSearchModeStopListener: (() -> Unit)? = null

    private lateinit var settingsPickerPopupWindow: PopupWindow
    private lateinit var settingsPickerView: SettingsModePickerView
    /**
     * Both popups drop down from this view rather than from the icon that opened them.
     */
    private lateinit var settingsAnchorView: View

    private lateinit var settingsActionsOverflowView: AppCompatImageView
    private lateinit var settingsActionsMenuPopupWindow: PopupWindow
    private lateinit var settingsActionsMenuView: MoreLink

    private lateinit var pageNumberView: TextView

    /**
     * Holds only the delayed hide posted by hideAfterDelay, so clearing all its messages cancels
     * that hide.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val transitionListener = AppBarTransitionListener()
    private val searchExpandListener = SearchActionExpandListener()

    init {
        initViews(context, attrs)
    }

    /**
     * The click listener is set before inflateMenu, and searchItem is looked up only after the
     * menu exists; findItem returns null before inflation, and the cast below would then fail.
     */
    private fun initViews(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) {
        LayoutInflater.from(context).inflate(R.layout.pdf_app_bar, this, true)

        appBarContainer = findViewById(R.id.appBarContainer)
        appBarLayout = findViewById(R.id.appBarLayout)
        toolBar = findViewById(R.id.toolBar)

        toolBar.setOnMenuItemClickListener { item -> onMenuItemClick(item) }
        toolBar.inflateMenu(R.menu.pdf_app_bar_menu)
        toolBar.setOverflowIcon(context.getDrawableOrThrow(R.drawable.ic_more_vertical))

        settingsAnchorView = findViewById(R.id.settingsAnchorView)

        settingsPickerView = SettingsModePickerView(context)
        // Each popup is created once here and reused every time it is shown.
        settingsPickerPopupWindow = createPopup(context, settingsPickerView)

        searchItem = toolBar.menu.findItem(R.id.searchItemId)
        searchView = searchItem.actionView as PdfSearchView
        // This listener, not onMenuItemClick, drives the search start and stop behaviour.
        searchItem.setOnActionExpandListener(searchExpandListener)
        searchItemView = findViewById(R.id.searchItemView)

        settingsActionsOverflowView = findViewById(R.id.settingsActionsOverflowView)
        settingsActionsMenuView = MoreLink(context)
        settingsActionsMenuPopupWindow = createPopup(context, settingsActionsMenuView)

        pageNumberView = findViewById(R.id.pageNumberView)

        // Only non-tablet devices get the standalone search icon and the overflow popup; on
        // tablets these views keep their layout visibility and get no listeners.
        if (!context.isTablet) {
            searchItemView.apply {
                visibility = VISIBLE
                setOnClickListener { searchItem.expandActionView() }
            }

            settingsActionsOverflowView.apply {
                visibility = VISIBLE
                setOnClickListener { settingsActionsMenuPopupWindow.showAsDropDown(settingsAnchorView) }
            }

            // Each popup entry dismisses the popup before invoking its callback, so the popup is
            // closed even if the callback opens other UI.
            settingsActionsMenuView.apply {
                setBookmarksItemListener {
                    settingsActionsMenuPopupWindow.dismiss()
                    onBookmarksMenuClickListener?.invoke()
                }

                setThumbnailsItemListener {
                    settingsActionsMenuPopupWindow.dismiss()
                    onThumbnailsMenuClickListener?.invoke()
                }

                setExtractTextItemListener {
                    settingsActionsMenuPopupWindow.dismiss()
                    onExtractTextMenuClickListener?.invoke()
                }

                setSettingsItemListener {
                    settingsActionsMenuPopupWindow.dismiss()
                    onSettingsMenuClickListener?.invoke()
                }
            }
        }
    }

    /**
     * Returns true for every known action id; a null item or an unknown id returns false so the
     * toolbar can handle it.
     */
    private fun onMenuItemClick(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.settingsItemId -> {
                onSettingsMenuClickListener?.invoke()
                true
            }

            R.id.searchItemId -> {
                // don't inform viewer here. will be notified in search listener handler.
                true
            }

            R.id.thumbnailsItemId -> {
                onThumbnailsMenuClickListener?.invoke()
                true
            }

            R.id.extractTextItemId -> {
                onExtractTextMenuClickListener?.invoke()
                true
            }

            R.id.bookmarksItemId -> {
                onBookmarksMenuClickListener?.invoke()
                true
            }

            else -> false
        }
    }

    /**
     * Any pending delayed hide is cancelled first, so calling show while hideAfterDelay is waiting
     * keeps the bar visible.
     */
    fun show(animate: Boolean = false) {
        removeHideCallbacks()
        if (animate) {
            animateVisibility(true)
        } else {
            isVisible = true
        }
    }

    fun setOnBackClickListener(onBack: OnClickListener) {
        setNavigationIconAndListener(R.drawable.ic_back_chevron, onBack)
    }

    /**
     * One icon serves as both the navigation icon and the collapse icon shown while search is
     * expanded. If the toolbar has not been laid out or has a layout pending, the icons are
     * applied on the next layout change instead; the click listener is set at once in both cases.
     */
    fun setNavigationIconAndListener(iconRes: Int, onBack: OnClickListener) {
        if (ViewCompat.isLaidOut(toolBar) && !toolBar.isLayoutRequested) {
            toolBar.setNavigationIcon(iconRes)
            toolBar.setCollapseIcon(iconRes)
            // Only the overflow and collapse icons are tinted, and only when inactiveIconColor has
            // been set.
            inactiveIconColor?.let { tintColor ->
                toolBar.overflowIcon?.setTint(tintColor)
                toolBar.collapseIcon?.setTint(tintColor)
            }
        } else {
            // apply the icons once the toolbar has been laid out
            toolBar.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself first, so later layouts do not apply the icons
                    // again over changes made afterwards.
                    v.removeOnLayoutChangeListener(this)
                    toolBar.setNavigationIcon(iconRes)
                    toolBar.setCollapseIcon(iconRes)
                    inactiveIconColor?.let { tintColor ->
                        toolBar.overflowIcon?.setTint(tintColor)
                        toolBar.collapseIcon?.setTint(tintColor)
                    }
                }
            })
        }
        toolBar.setNavigationOnClickListener(onBack)
    }

    /**
     * On tablets every menu item is toggled, search included; on other devices the search icon is
     * toggled, and the overflow icon is shown only if the popup still has entries.
     */
    fun setItemsVisible(show: Boolean) {
        if (context.isTablet) {
            toolBar.menu.let { menu ->
                for (i in 0..<menu.size()) {
                    val menuItem = menu.getItem(i)
                    menuItem.isVisible = show
                }
            }
        } else {
            searchItemView.isVisible = show
            updateOverflowVisibility(show)
        }
    }

    /**
     * setStrings must have been called first; otherwise the lateinit appBarStrings throws on
     * access. current and size are passed as the arguments of the pageNumber text.
     */
    fun setPageNumber(current: Int, size: Int) {
        pageNumberView.isVisible = true
        pageNumberView.setFormattedText(appBarStrings.pageNumber, current, size)
    }

    /**
     * Pending hides are cancelled so the bar does not slide away while the picker popup is open.
     */
    fun showSettingsPicker() {
        removeHideCallbacks()
        settingsPickerPopupWindow.showAsDropDown(settingsAnchorView)
    }

    /**
     * A null token removes every callback and message on the handler. endTransitions moves any
     * running slide to its end state, and it is called only while the view is attached.
     */
    fun removeHideCallbacks() {
        handler.removeCallbacksAndMessages(null)
        if (isAttachedToWindow) {
            TransitionManager.endTransitions(this)
        }
    }

    /**
     * Each call replaces the previous pending hide: a call with 3000 followed by a call with 1000
     * hides the bar 1000 ms after the second call, once.
     */
    fun hideAfterDelay(delay: Long) {
        removeHideCallbacks()
        handler.postDelayed({ animateVisibility(false) }, delay)
    }

    fun toggleVisibility() {
        removeHideCallbacks()
        val isCurrentlyVisible = isVisible
        animateVisibility(!isCurrentlyVisible)
    }

    /**
     * Does nothing when the view is detached or already in the target state. A hide that runs
     * while detached therefore leaves the bar visible. beginDelayedTransition must come before the
     * visibility change so that the slide records both states.
     */
    private fun animateVisibility(visible: Boolean) {
        if (isAttachedToWindow && (isVisible != visible)) {
            val transition = Slide(Gravity.TOP)
                .setDuration(250)
                .addListener(transitionListener)

            TransitionManager.beginDelayedTransition(this, transition)
            isVisible = visible
        }
    }

    /**
     * Returns the menu item's collapseActionView result, which is true when the action view
     * collapsed.
     */
    fun collapseSearch(): Boolean {
        return searchItem.collapseActionView()
    }

    fun hidePageNumber() {
        pageNumberView.isVisible = false
    }

    /**
     * Affects only toolbar menu items; on non-tablet devices the standalone search icon and the
     * popup entries stay enabled.
     */
    fun disableMenuItems() {
        for (menuItem in toolBar.menu) {
            menuItem.isEnabled = false
        }
    }

    /**
     * On non-tablet devices the state is passed on to the popup's bookmark entry. On tablets
     * colors are chosen from resolvedActive, which needs both flags. For example, isEnabled true
     * and isActive true use inactiveColor for the icon and activeColor for the text, while
     * isEnabled false and isActive true fall to enabledColor and disabledColor. Both of those
     * prefer iconTintColor and differ only in their fallback resource.
     */
    fun updateBookmarkItem(
        isEnabled: Boolean,
        isActive: Boolean,
        iconRes: Int
    ) {
        if (!context.isTablet) {
            settingsActionsMenuView.apply {
                setBookmarkIcon(iconRes)
                setBookmarksItemEnabled(isEnabled)
                setBookmarksItemActivated(isActive)
            }
        } else {

            val activeColor = activeIconColor
                ?: context.getColorCompat(R.color.inactiveIconColorRes)

            val inactiveColor = inactiveIconColor
                ?: context.getColorCompat(R.color.activeIconColorRes)

            val disabledColor = iconTintColor
                ?: context.getColorCompat(R.color.iconTintColorRes)

            val enabledColor = iconTintColor
                ?: context.getColorCompat(R.color.iconTintFallbackColorRes)

            val resolvedActive = isEnabled && isActive
            val iconColor = if (resolvedActive) inactiveColor else enabledColor
            val iconBackgroundColor = if (resolvedActive) activeColor else disabledColor

            // After removeBookmarksItem this lookup returns null and no styling is done.
            val bookmarkItem = toolBar.menu.findItem(R.id.bookmarksItemId)
            bookmarkItem?.let {
                it.styleMenuItem(
                    enable = isEnabled,
                    iconRes = iconRes,
                    iconColor = iconColor,
                    textColor = iconBackgroundColor
                )
            }
        }
    }

    /**
     * On tablets the extract-text item must still be in the menu, since the findItem result is
     * used without a null check; the same holds for the search, settings and thumbnails setters
     * below.
     */
    fun setExtractTextEnabled(enable: Boolean) {
        if (!context.isTablet) {
            settingsActionsMenuView.setExtractTextItemEnabled(enable)
        } else {
            toolBar.menu.findItem(R.id.extractTextItemId).isEnabled = enable
        }
    }

    fun setSearchEnabled(enable: Boolean) {
        if (!context.isTablet) {
            searchItemView.isEnabled = enable
        } else {
            toolBar.menu.findItem(R.id.searchItemId).isEnabled = enable
        }
    }

    fun setSettingsEnabled(enable: Boolean) {
        if (!context.isTablet) {
            settingsActionsMenuView.setSettingsItemEnabled(enable)
        } else {
            toolBar.menu.findItem(R.id.settingsItemId).isEnabled = enable
        }
    }

    fun setThumbnailsEnabled(enable: Boolean) {
        if (!context.isTablet) {
            settingsActionsMenuView.setThumbnailsItemEnabled(enable)
        } else {
            toolBar.menu.findItem(R.id.thumbnailsItemId).isEnabled = enable
        }
    }

    /**
     * This and setOnSettingsModeChangedListener write the same field, so whichever is called last
     * replaces the other.
     */
    fun setOnModeChangedListener(listener: ScrollSettingsListener?) {
        settingsPickerView.onModeChangedListener = listener
    }

    /**
     * Wraps the two lambdas in one ScrollSettingsListener that forwards each change unchanged.
     */
    fun setOnSettingsModeChangedListener(
        onModeChange: (ScrollMode) -> Unit,
        onDirectionChange: (ScrollDirection) -> Unit,
    ) {
        settingsPickerView.onModeChangedListener =
            object : ScrollSettingsListener {
                override fun onScrollModeChanged(scrollMode: ScrollMode) {
                    onModeChange.invoke(scrollMode)
                }

                override fun onScrollDirectionChanged(scrollDirection: ScrollDirection) {
                    onDirectionChange.invoke(scrollDirection)
                }
            }
    }

    fun setSettingsPageScrollDirection(direction: ScrollDirection) {
        settingsPickerView.pageScrollDirection = direction
    }

    fun setSettingsPageScrollMode(mode: ScrollMode) {
        settingsPickerView.pageScrollMode = mode
    }

    /**
     * Stores the strings for later use by setPageNumber. On tablets the titles are applied through
     * null-safe lookups, so items already removed are skipped.
     */
    fun setStrings(strings: PdfAppBarStrings) {
        appBarStrings = strings
        searchView.setStrings(strings.searchViewStrings)
        settingsPickerView.setStrings(strings.settingsModePickerStrings)

        if (!context.isTablet) {
            settingsActionsMenuView.setStrings(strings.settingsActionsMenuViewStrings)
        } else {
            toolBar.menu.findItem(R.id.searchItemId)?.apply {
                title = strings.searchViewStrings.title
            }
            toolBar.menu.findItem(R.id.bookmarksItemId)?.apply {
                title = strings.settingsActionsMenuViewStrings.bookmarksTitle
            }
            toolBar.menu.findItem(R.id.thumbnailsItemId)?.apply {
                title = strings.settingsActionsMenuViewStrings.pageOverviewTitle
            }
            toolBar.menu.findItem(R.id.extractTextItemId)?.apply {
                title = strings.settingsActionsMenuViewStrings.extractTextTitle
            }
            toolBar.menu.findItem(R.id.settingsItemId)?.apply {
                title = strings.settingsActionsMenuViewStrings.settingsTitle
            }
        }
    }

    fun setTitle(title: String?) {
        toolBar.title = title
    }

    /**
     * Switches the container background between two color resources; the toolbar's own colors are
     * left as they are.
     */
    fun setUnderlingShadowTransparency(isTransparent: Boolean) {
        if (isTransparent) {
            appBarContainer.setBackgroundColor(context.getColorCompat(R.color.transparentShadowColorRes))
        } else {
            appBarContainer.setBackgroundColor(context.getColorCompat(R.color.appBarBackgroundColorRes))
        }
    }

    fun expandSearch() {
        searchItem.apply {
            expandActionView()
        }
    }

    /**
     * Removes both icons and the click listener set by setNavigationIconAndListener.
     */
    fun clearNavigation() {
        toolBar.setNavigationIcon(null)
        toolBar.setCollapseIcon(null)
        toolBar.setNavigationOnClickListener(null)
    }

    /**
     * The item is removed from the toolbar menu on every device. On non-tablet devices it is also
     * removed from the popup, and overflow visibility is recalculated so the overflow icon
     * disappears once the popup has no entries. The other remove methods follow the same pattern.
     */
    fun removeBookmarksItem() {
        toolBar.menu.removeItem(R.id.bookmarksItemId)
        if (!context.isTablet) {
            settingsActionsMenuView.removeBookmarksItem()
            updateOverflowVisibility(true)
        }
    }

    fun removeExtractTextItem() {
        toolBar.menu.removeItem(R.id.extractTextItemId)
        if (!context.isTablet) {
            settingsActionsMenuView.removeExtractTextItem()
            updateOverflowVisibility(true)
        }
    }

    /**
     * On non-tablet devices search is not in the popup, so only the standalone icon is hidden
     * before the overflow is recalculated.
     */
    fun removeSearchItem() {
        toolBar.menu.removeItem(R.id.searchItemId)
        if (!context.isTablet) {
            searchItemView.isVisible = false
            updateOverflowVisibility(true)
        }
    }

    fun removeSettingsItem() {
        toolBar.menu.removeItem(R.id.settingsItemId)
        if (!context.isTablet) {
            settingsActionsMenuView.removeSettingsItem()
            updateOverflowVisibility(true)
        }
    }

    fun removeThumbnailsItem() {
        toolBar.menu.removeItem(R.id.thumbnailsItemId)
        if (!context.isTablet) {
            settingsActionsMenuView.removeThumbnailsItem()
            updateOverflowVisibility(true)
        }
    }

    /**
     * Runs when search collapses. On tablets it restores every item except search, which the
     * toolbar manages as the collapsing action view. The stop callback fires after the items are
     * visible again.
     */
    private fun showAllMenuItems() {
        if (!context.isTablet) {
            searchItemView.isVisible = true
            updateOverflowVisibility(true)
        } else {
            toolBar.menu.let { menu ->
                for (i in 0..<menu.size()) {
                    val menuItem = menu.getItem(i)
                    val isSearchItem = (menuItem.itemId == R.id.searchItemId).not()
                    if (isSearchItem) {
                        menuItem.isVisible = true
                    }
                }
            }
        }
        onSearchModeStopListener?.invoke()
    }

    /**
     * Runs when search expands. The search item is skipped, so its action view can fill the
     * toolbar, and the start callback fires after the other actions are hidden.
     */
    private fun hideAllMenuItems() {
        if (!context.isTablet) {
            searchItemView.isVisible = false
            settingsActionsOverflowView.isVisible = false
        } else {
            toolBar.menu.let { menu ->
                for (i in 0..<menu.size()) {
                    val menuItem = menu.getItem(i)
                    val isSearchItem = (menuItem.itemId == R.id.searchItemId).not()
                    if (isSearchItem) {
                        menuItem.isVisible = false
                    }
                }
            }
        }
        onSearchModeStartListener?.invoke()
    }

    /**
     * When show is true the overflow icon depends on the popup having at least one entry: if every
     * popup item has been removed, the icon stays hidden.
     */
    private fun updateOverflowVisibility(show: Boolean) {
        if (show) {
            settingsActionsOverflowView.isVisible = !settingsActionsMenuView.isActionsContainerEmpty()
        } else {
            settingsActionsOverflowView.isVisible = false
        }
    }

    /**
     * Returning true from both methods lets the toolbar go ahead with the expand or collapse.
     */
    private inner class SearchActionExpandListener : MenuItem.OnActionExpandListener {

        override fun onMenuItemActionExpand(item: MenuItem): Boolean {
            hideAllMenuItems()
            item.actionView?.isVisible = true
            searchActive = true
            return true
        }

        override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
            showAllMenuItems()
            item.actionView?.isVisible = false
            searchActive = false
            return true
        }
    }

    private inner class AppBarTransitionListener : Transition.TransitionListener {
        override fun onTransitionStart(transition: Transition) {}
        override fun onTransitionEnd(transition: Transition) {}
        override fun onTransitionCancel(transition: Transition) {}
        override fun onTransitionPause(transition: Transition) {}
        override fun onTransitionResume(transition: Transition) {}
    }

    companion object
}
