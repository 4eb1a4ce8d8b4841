/*
 * Implements a collapsing app bar for a CoordinatorLayout, with a title or logo, a back button, an
 * action image, a menu and two buttons inside an expandable container. The container height, icon
 * sizes, margins, corner radii, title size and title position are all interpolated from the scroll
 * offset. Offsets arrive from the AppBarLayout listener registered by bindNavHost and from
 * NavigationAppBarBehavior's callback. Each goes through updateCollapseState, which classifies it
 * into an AppBarState and fires one-shot callbacks, then updateOffset, which turns it into a 0..1
 * fraction and repositions the children. The ScrollMode given to setCollapsingType sets the
 * collapsing toolbar height and the allowed title lines, and configureCollapsing orders a
 * collapse, the mode switch and the caller's setup block. bindNavHost must run before
 * setCollapsingType or detachFromNavHost, since both touch the nav host's layout params.
 */
package com.fenrivex.presentation.common.navigation

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.MenuRes
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.doOnLayout
import androidx.core.view.doOnPreDraw
import androidx.core.view.updateLayoutParams
import androidx.core.view.updateMargins
import app.base.AppBarState
import app.base.ScrollMode
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
import com.google.android.material.appbar.AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
import com.google.android.material.appbar.AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.button.MaterialButton
import com.fenrivex.R
import com.fenrivex.presentation.common.views.ProgressCompatView
import app.logging.Logger
import app.util.getColorCompat
import app.util.inflateMenu
import app.util.inflateView
import app.util.setStateListElevation
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max

/**
 * Implements OnOffsetChangedListener itself so that bindNavHost can register the view on its own
 * offsets; the constructor takes a non-null AttributeSet, so the view is built from XML inflation.
 */
@SuppressLint("ClickableViewAccessibility")
class NavigationAppBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : AppBarLayout(context, attrs), AppBarLayout.OnOffsetChangedListener {

    /**
     * Mirrors collapsingType.isScrollable as last set by setCollapsingType; configureCollapsing
     * reads it as the previous mode when choosing a transition, and updateTitle uses it to decide
     * whether to pin the cached heights to the toolbar height.
     */
    private var collapsesAutomatically = false
    /**
     * Read only by setScrollFlags: when flags are turned off and this is true, lockScroll is also
     * queued.
     */
    private var scrollingEnabled: Boolean = true
    // Set while the nested view is near the top, so ScrollNearTopListener acts once per edge.
    internal var skipNextOffset = false
    val isScrollingEnabled: Boolean
        get() = scrollingEnabled
    /**
     * Default NONE makes titleHeightFor return the collapsed toolbar height, so there is no room
     * to expand until another mode is set.
     */
    private var collapsingType: ScrollMode = ScrollMode.NONE
    /**
     * Starts as COLLAPSED, so collapseThen runs its block at once until the first offset update
     * reports another state.
     */
    private var collapseState: AppBarState = AppBarState.COLLAPSED
    /**
     * True from the start of configureCollapsing until its initBlock has returned; exposed through
     * isCollapsingPending.
     */
    private var collapsingPending = false
    /**
     * Makes updateTitleTextLayout reserve navigationIconWidth at the start of the title while the
     * bar is collapsed.
     */
    private var hasNavigationIcon = false

    /**
     * One-shot: set by collapseThen, then invoked and cleared by updateCollapseState on reaching
     * the fully collapsed offset. A second collapseThen before that point replaces the pending
     * block.
     */
    private var onCollapsedCallback: (() -> Unit)? = null
    private var onExpandedCallback: (() -> Unit)? = null

    /**
     * Kept so that refreshLayout can replay the last offset when no layout values are cached.
     */
    private var lastVerticalOffset = 0
    /**
     * Last applied expansion in pixels. updateOffset skips all child updates when the new value
     * equals it, so a first offset at full collapse (heightOffset 0) changes nothing.
     */
    private var lastHeightOffset = 0
    /**
     * Arguments last passed to updateTitleTextLayout from updateOffset, replayed by refreshLayout;
     * all three at zero means nothing is cached yet. updateTitle and onRestoreInstanceState also
     * write the two heights.
     */
    private var currentOffsetPercent = 0f
    private var currentMaxHeight = 0
    private var currentMinHeight = 0

    /**
     * Sibling view with id nav_host, found by bindNavHost; setCollapsingType and detachFromNavHost
     * throw if they run before it is set.
     */
    private lateinit var appNavHostContainerView: View

    /**
     * Property initializers and init blocks run in declaration order, so this inflation comes
     * before the requireViewById lookups below; placing it after them would make those lookups
     * throw.
     */
    init {
        context.inflateView(R.layout.v_navigation_app_bar, this, true)
    }

    private val collapsingToolbar: CollapsingToolbarLayout = requireViewById(R.id.collapsing_toolbar)
    private val toolbar: Toolbar = requireViewById(R.id.toolbar)
    private val titleView: TextView = requireViewById(R.id.tvTitle)
    private val trailingSpace: View = requireViewById(R.id.trailingSpace)
    private val logoView: AppCompatImageView = requireViewById(R.id.logoView)
    private val backButton: View = requireViewById(R.id.backButton)

    private val expandableContainer: View = requireViewById(R.id.expandableContainer)
    private val actionImage: AppCompatImageView = requireViewById(R.id.actionImage)
    private val secondaryIcon: AppCompatImageView = requireViewById(R.id.secondaryIcon)
    private val customMenuView: ActionMenuView = requireViewById(R.id.customMenuView)
    private val menuDivider: View = requireViewById(R.id.menuDivider)
    private val customButton: MaterialButton = requireViewById(R.id.customButton)
    private val secondaryButton: MaterialButton = requireViewById(R.id.secondaryButton)
    private val progressView: ProgressCompatView = requireViewById(R.id.progressView)
    private val footerView: View = requireViewById(R.id.footerView)

    /**
     * Restored by unlockScroll; lockScroll sets the elevation to 0 instead.
     */
    private val defaultElevation = resources.getDimension(R.dimen.design_appbar_elevation)
    /**
     * Height of the collapsed bar: the lower end of every interpolation, the height used by
     * ScrollMode.NONE, and the amount subtracted in updateOffset to get the expandable range.
     */
    private val collapsedToolbarHeight = resources.getDimension(R.dimen.nav_toolbar_height).toInt()
    private val singleLineTitleHeight = resources.getDimension(R.dimen.nav_title_height_single).toInt()
    private val multiLineTitleHeight = resources.getDimension(R.dimen.nav_title_height_multi).toInt()
    private var expandedIconSize = resources.getDimension(R.dimen.nav_action_expanded_size).toInt()
    private var collapsedIconSize = resources.getDimension(R.dimen.nav_action_collapsed_size).toInt()
    private var expandedIconTopMargin = resources.getDimension(R.dimen.nav_action_expanded_margin_top).toInt()
    private var collapsedIconTopMargin = resources.getDimension(R.dimen.nav_action_collapsed_margin_top).toInt()
    private var expandedMenuTopMargin = resources.getDimension(R.dimen.nav_menu_expanded_margin_top).toInt()
    private var collapsedMenuTopMargin = resources.getDimension(R.dimen.nav_menu_collapsed_margin_top).toInt()
    private var expandedButtonHeight = resources.getDimension(R.dimen.nav_button_expanded_height).toInt()
    private var collapsedButtonHeight = resources.getDimension(R.dimen.nav_button_collapsed_height).toInt()
    private var expandedButtonTopMargin = resources.getDimension(R.dimen.nav_button_expanded_margin_top).toInt()
    private var collapsedButtonTopMargin = resources.getDimension(R.dimen.nav_button_collapsed_margin_top).toInt()
    private var expandedCornerRadius = resources.getDimension(R.dimen.nav_button_expanded_radius).toInt()
    private var collapsedCornerRadius = resources.getDimension(R.dimen.nav_button_collapsed_radius).toInt()
    private var expandedTitleSize = resources.getDimension(R.dimen.nav_title_expanded_size)
    private var collapsedTitleSize = resources.getDimension(R.dimen.nav_title_collapsed_size)
    /**
     * Room kept for the navigation icon at the title's start; updateTitleTextLayout shrinks it to
     * zero as the bar expands.
     */
    private var navigationIconWidth = resources.getDimension(R.dimen.nav_icon_width).toInt()

    /**
     * Feeds offsets into onOffsetChangedCustom; it is attached to this view's CoordinatorLayout
     * params after the first layout.
     */
    private val behavior = NavigationAppBarBehavior(::onOffsetChangedCustom)

    init {
        // initialize ends with lockScroll, which turns lifting off again once the view is laid
        // out.
        setLiftable(true)
        // The collapsing layout's own title is off; titleView is sized and moved by
        // updateTitleTextLayout instead.
        collapsingToolbar.isTitleEnabled = false
        collapsingToolbar.title = null

        // The cast requires this view to be a direct child of a CoordinatorLayout, or it throws
        // ClassCastException; waiting for the first layout makes sure the view is attached by
        // then.
        doOnLayout {
            (layoutParams as CoordinatorLayout.LayoutParams).behavior = behavior
        }
    }

    /**
     * With no cached layout values it replays the last offset through updateOffset, which does
     * nothing if the expansion has not changed. Otherwise it reruns the title layout with the
     * cached heights and fraction, then updateTitle, so the collapsing toolbar height and maxLines
     * follow the current text and mode.
     */
    private fun refreshLayout() {
        if (currentMaxHeight == 0 && currentMinHeight == 0 && currentOffsetPercent == 0f) {
            updateOffset(lastVerticalOffset)
        } else {
            updateTitleTextLayout(currentMaxHeight, currentMinHeight, currentOffsetPercent)
            updateTitle(titleView.text.toString())
        }
    }

    /**
     * Must run once the view is attached, since it casts parent to ViewGroup and looks up nav_host
     * among its children.
     */
    fun bindNavHost() {
        appNavHostContainerView = (parent as ViewGroup).requireViewById(R.id.nav_host)
        addOnOffsetChangedListener(this)
    }

    /**
     * Only removes the listener; appNavHostContainerView stays set.
     */
    fun unbindNavHost() {
        removeOnOffsetChangedListener(this)
    }

    /**
     * Puts every part of the bar back to its default and returns this for chaining. lockScroll
     * takes effect only at the next layout, so elevation and lifting change later than the other
     * resets.
     */
    fun initialize(): NavigationAppBarView {
        applyBackgroundTint()
        setScrollingEnabled(true)
        setProgressIndeterminate(true)
        clearTitle()
        resetLogo()
        clearActions()
        clearMenu()
        resetCustomButton()
        resetSecondaryButton()
        hideNavigationIcon()
        hideProgress()
        showFooter()
        lockScroll()
        behavior.setScrollEnabled(true)
        return this
    }

    /**
     * Also reapplies styleButton, so colours or stroke set on the button by callers are reset.
     */
    fun resetCustomButton() {
        customButton.text = null
        customButton.setOnClickListener(null)
        styleButton(customButton)
        hideCustomButton()
    }

    fun resetSecondaryButton() {
        secondaryButton.text = null
        secondaryButton.setOnClickListener(null)
        hideSecondaryButton()
    }

    private fun applyBackgroundTint() {
        backgroundTintList = ColorStateList.valueOf(context.getColorCompat(R.color.toolbar_background))
    }

    fun setProgressIndeterminate(enabled: Boolean): NavigationAppBarView {
        progressView.setIndeterminate(enabled)
        return this
    }

    /**
     * setTitle(null) still shows titleView and queues a refresh; an absent title measures as one
     * line.
     */
    private fun clearTitle() {
        setTitle(null)
        titleView.setOnClickListener(null)
    }

    private fun clearActions() {
        actionImage.setImageDrawable(null)
        hideActions()
        setActionClickListener(null)
    }

    fun setActionClickListener(listener: View.OnClickListener?): NavigationAppBarView {
        actionImage.setOnClickListener(listener)
        return this
    }

    fun setMenuItemClickListener(listener: ActionMenuView.OnMenuItemClickListener?): NavigationAppBarView {
        customMenuView.setOnMenuItemClickListener(listener)
        return this
    }

    /**
     * The divider is made visible again even though the menu is now empty.
     */
    private fun clearMenu() {
        customMenuView.menu.clear()
        setMenuDividerVisible(true)
    }

    /**
     * Ends with showTitle, so after the reset the logo is hidden and the title is shown.
     */
    private fun resetLogo() {
        logoView.setPadding(0, 0, 0, 0)
        logoView.setImageResource(R.drawable.ic_logo)
        showTitle()
    }

    /**
     * updateTitle runs before the text is assigned but measures the new string, so the collapsing
     * toolbar height and maxLines already match it; the full layout waits for the next pre-draw,
     * after the view has been laid out with the new text.
     */
    fun setTitle(title: String?): NavigationAppBarView {
        updateTitle(title)
        titleView.visibility = View.VISIBLE
        titleView.text = title
        doOnPreDraw { refreshLayout() }
        return this
    }

    /**
     * Switches the bar to collapsingType and runs initBlock on this view, keeping
     * collapsingPending true and calling behavior.setScrollEnabled(false) meanwhile. Entering a
     * scrollable mode from an expanded, non-scrolling bar collapses it without animation, fades
     * the toolbar in, and runs initBlock once rootView is laid out. Leaving a scrolling mode while
     * not collapsed animates a collapse, then applies the mode and expands without animation.
     * Otherwise the mode is applied after rootView's layout and the bar expands with animation;
     * with a null rootView in those cases nothing runs and collapsingPending stays true.
     */
    fun configureCollapsing(rootView: View?, collapsingType: ScrollMode = ScrollMode.NONE, initBlock: NavigationAppBarView.() -> Unit) {
        collapsingPending = true
        behavior.setScrollEnabled(false)
        // Runs the caller's setup, then clears the pending flag, so isCollapsingPending turns
        // false only after initBlock returns.
        val c: () -> Unit = {
            initBlock()
            collapsingPending = false
        }
        if (collapsingType.isScrollable) {
            if (collapseState == AppBarState.EXPANDED && !collapsesAutomatically) {
                animateToolbarIn()

                // setCollapsingType also rewrites the collapsing toolbar height through
                // updateTitle, here before the collapse is requested.
                setCollapsingType(collapsingType)
                setScrollFlags(true, SCROLL_FLAG_SCROLL or SCROLL_FLAG_EXIT_UNTIL_COLLAPSED)

                collapseThen(false) {
                    // doOnLayout runs the block at once when rootView is already laid out with no
                    // layout pending, otherwise after its next layout.
                    rootView?.doOnLayout { c.invoke() } ?: run { c.invoke() }
                }
            } else if (rootView != null) {
                rootView.doOnLayout {
                    setCollapsingType(collapsingType)
                    c.invoke()
                    setExpanded(true)
                }
            }
        }
        else {
            if (collapseState != AppBarState.COLLAPSED && collapsesAutomatically) {
                // In BELOW_TOOLBAR the expand is queued on rootView's next layout, while the mode
                // switch, initBlock and refresh run as soon as the collapse finishes.
                if (collapseState == AppBarState.BELOW_TOOLBAR) {
                    setScrollFlags(true, SCROLL_FLAG_SCROLL or SCROLL_FLAG_EXIT_UNTIL_COLLAPSED)
                    collapseThen(true) { rootView?.doOnLayout { setExpanded(true, false) }; setCollapsingType(collapsingType); c.invoke(); refreshLayout() }
                }
                else {
                    setScrollFlags(true, SCROLL_FLAG_SCROLL or SCROLL_FLAG_EXIT_UNTIL_COLLAPSED)
                    // From the other non-collapsed states the expand follows the refresh directly,
                    // after rootView is asked to lay out again.
                    collapseThen(true) { setCollapsingType(collapsingType); c.invoke(); refreshLayout(); rootView?.requestLayout(); setExpanded(true, false) }
                }
            }
            else if (rootView != null) {
                rootView.doOnLayout {
                    setCollapsingType(collapsingType)
                    c.invoke()
                    setExpanded(true)
                }
            }
        }
    }

    /**
     * Fades the collapsing toolbar from transparent to opaque over 150 ms.
     */
    private fun animateToolbarIn() {
        collapsingToolbar.alpha = 0f
        collapsingToolbar.animate().alpha(1f).setDuration(150).start()
    }

    /**
     * Runs f at once if the state is already COLLAPSED; otherwise stores it for
     * updateCollapseState and starts a collapse, so f runs only when the offset reaches
     * totalScrollRange.
     */
    private fun collapseThen(animated: Boolean, f: () -> Unit) {
        if (collapseState == AppBarState.COLLAPSED) {
            f()
        } else {
            onCollapsedCallback = f
            setExpanded(false, animated)
        }
    }

    fun setSecondaryIconVisible(visible: Boolean): NavigationAppBarView {
        secondaryIcon.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    /**
     * Refreshes because the title's free width depends on whether any action is visible;
     * hideCustomButton and the menu item toggles refresh for the same reason.
     */
    fun hideSecondaryButton(): NavigationAppBarView {
        secondaryButton.visibility = View.GONE
        refreshLayout()
        return this
    }

    fun setCustomButtonText(textResId: Int) {
        customButton.setText(textResId)
    }

    /**
     * INVISIBLE keeps the divider's space in the layout, unlike GONE.
     */
    fun setMenuDividerVisible(visible: Boolean) {
        menuDivider.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun showActionImage(): NavigationAppBarView {
        actionImage.visibility = View.VISIBLE
        return this
    }

    fun hideActions(): NavigationAppBarView {
        actionImage.visibility = View.GONE
        secondaryIcon.visibility = View.GONE
        return this
    }

    fun showMenuItem(itemId: Int) {
        customMenuView.menu?.findItem(itemId)?.isVisible = true
        refreshLayout()
    }

    fun hideMenuItem(itemId: Int) {
        customMenuView.menu?.findItem(itemId)?.isVisible = false
        refreshLayout()
    }

    fun inflateMenu(@MenuRes menuRes: Int): NavigationAppBarView = apply { customMenuView.inflateMenu(menuRes) }

    fun showFooter() {
        footerView.visibility = View.VISIBLE
    }

    fun hideFooter() {
        footerView.visibility = View.GONE
    }

    /**
     * Both offset sources, this listener and the behavior callback, take the same path: the state
     * update comes first, so collapse callbacks fire before the children are moved for the same
     * offset.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        updateCollapseState(verticalOffset)
        updateOffset(verticalOffset)
    }

    private fun onOffsetChangedCustom(verticalOffset: Int) {
        updateCollapseState(verticalOffset)
        updateOffset(verticalOffset)
    }

    /**
     * Branches are tested in order, so full collapse wins over offset 0 when totalScrollRange is
     * 0. Example with a 200 px collapsing toolbar, a 56 px toolbar and a 200 px range: -144 is
     * TOOLBAR_PINNED, -150 is BELOW_TOOLBAR, -100 is OVER_TOOLBAR and -200 is COLLAPSED. A state
     * is logged and stored only when it changes, so each callback fires once per arrival.
     */
    private fun updateCollapseState(verticalOffset: Int) {
        when {
            abs(verticalOffset) == totalScrollRange -> {
                if (collapseState != AppBarState.COLLAPSED)
                {
                    Logger.w("App bar Collapsed")
                    collapseState = AppBarState.COLLAPSED
                    onCollapsedCallback?.invoke()
                    onCollapsedCallback = null
                }
            }
            verticalOffset == 0 -> {
                if (collapseState != AppBarState.EXPANDED)
                {
                    Logger.w("App bar Expanded")
                    collapseState = AppBarState.EXPANDED
                    onExpandedCallback?.invoke()
                    onExpandedCallback = null
                }
            }
            verticalOffset == -collapsingToolbar.height + toolbar.height -> {
                if (collapseState != AppBarState.TOOLBAR_PINNED)
                {
                    Logger.w("App bar Toolbar pinned")
                    collapseState = AppBarState.TOOLBAR_PINNED
                }
            }
            verticalOffset <= -collapsingToolbar.height + toolbar.height -> {
                if (collapseState != AppBarState.BELOW_TOOLBAR)
                {
                    Logger.w("App bar Below toolbar")
                    collapseState = AppBarState.BELOW_TOOLBAR
                }
            }
            else -> {
                if (collapseState != AppBarState.OVER_TOOLBAR)
                {
                    Logger.w("App bar Over toolbar")
                    collapseState = AppBarState.OVER_TOOLBAR
                }
            }
        }
    }

    /**
     * Example with a 200 px collapsing toolbar and a 56 px collapsed height: the range is 144;
     * offset -72 gives heightOffset 72 and percentOffset 0.5, offset 0 gives 1, and offsets of
     * -144 or lower give 0. A zero range divides by 1 instead, so the fraction is 0 for any
     * non-positive offset.
     */
    private fun updateOffset(verticalOffset: Int) {
        lastVerticalOffset = verticalOffset

        // percentOffset is 1 when fully expanded and 0 when collapsed to the toolbar
        val maxHeight = collapsingToolbar.height
        val expandableRange = maxHeight - collapsedToolbarHeight
        val heightOffset = max(expandableRange + verticalOffset, 0)
        val range = expandableRange.toFloat()
        val percentOffset = abs(heightOffset / if (range == 0f) 1f else range)

        if (heightOffset != lastHeightOffset) {
            lastHeightOffset = heightOffset

            // The container grows from collapsedToolbarHeight by exactly the visible expansion.
            expandableContainer.updateLayoutParams { height = collapsedToolbarHeight + heightOffset }

            updateIconSize(percentOffset)
            updateMenuLayout(percentOffset)
            updateButtonLayout(secondaryButton, percentOffset)
            updateButtonLayout(customButton, percentOffset)
            updateTitleTextLayout(
                maxHeight,
                collapsedToolbarHeight,
                percentOffset
            )

            currentMaxHeight = maxHeight
            currentMinHeight = collapsedToolbarHeight
            currentOffsetPercent = percentOffset
        }
    }

    /**
     * Turning flags off sets them to 0 and, when scrollingEnabled is true, also queues lockScroll;
     * turning them on only sets the flags and leaves elevation alone. apply makes the call return
     * this.
     */
    fun setScrollFlags(enable: Boolean, scrollFlags: Int = SCROLL_FLAG_SCROLL or SCROLL_FLAG_ENTER_ALWAYS) = apply {
        val params = collapsingToolbar.layoutParams as AppBarLayout.LayoutParams
        if (enable) {
            params.setScrollFlags(scrollFlags)
        }
        else {
            if (scrollingEnabled) lockScroll()
            params.setScrollFlags(0)
        }
    }

    fun showProgress(): NavigationAppBarView {
        progressView.visibility = View.VISIBLE
        return this
    }

    fun hideProgress(): NavigationAppBarView {
        progressView.visibility = View.GONE
        return this
    }

    fun setProgress(progress: Int) {
        progressView.setProgress(progress)
    }

    fun showTitle(): NavigationAppBarView {
        titleView.visibility = View.VISIBLE
        logoView.visibility = View.GONE
        return this
    }

    /**
     * A null resource keeps whatever drawable the logo already has.
     */
    fun showLogo(drawableResId: Int?): NavigationAppBarView {
        titleView.visibility = View.GONE
        drawableResId?.let { logoView.setImageResource(it) }
        logoView.visibility = View.VISIBLE
        return this
    }

    /**
     * The dimension is truncated to whole pixels; the other padding sides are kept.
     */
    fun setLogoTopPadding(dimenRes: Int) {
        logoView.setPadding(
            logoView.paddingLeft,
            context.resources.getDimension(dimenRes).toInt(),
            logoView.paddingRight,
            logoView.paddingBottom
        )
    }

    /**
     * Also gives the nav host AppBarLayout.ScrollingViewBehavior, so it is laid out below this
     * bar, and reruns updateTitle so the collapsing toolbar height and line limit match the new
     * mode. Needs bindNavHost first.
     */
    fun setCollapsingType(collapsingType: ScrollMode = ScrollMode.NONE): NavigationAppBarView {
        visibility = View.VISIBLE
        this.collapsingType = collapsingType
        collapsesAutomatically = collapsingType.isScrollable
        (appNavHostContainerView.layoutParams as CoordinatorLayout.LayoutParams).behavior = AppBarLayout.ScrollingViewBehavior()
        updateTitle(titleView.text.toString())
        return this
    }

    fun setOnTitleClickListener(onClick: View.OnClickListener) {
        titleView.setOnClickListener(onClick)
    }

    /**
     * The toolbar icon is applied after the toolbar's layout, while the click handler goes on
     * backButton; hasNavigationIcon makes the title leave room for the icon.
     */
    fun setNavigationIcon2(@DrawableRes iconRes: Int = R.drawable.ic_back_chevron, onClick: View.OnClickListener): NavigationAppBarView {
        toolbar.doOnLayout { toolbar.setNavigationIcon(iconRes) }
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener(onClick)
        hasNavigationIcon = true
        return this
    }

    fun hideNavigationIcon(): NavigationAppBarView {
        hasNavigationIcon = false
        toolbar.doOnLayout { toolbar.navigationIcon = null }
        backButton.visibility = View.GONE
        backButton.setOnClickListener(null)
        return this
    }

    fun setMenuItemIcon(itemId: Int, iconRes: Int) {
        customMenuView.menu?.findItem(itemId)?.setIcon(iconRes)
    }

    fun setMenuItemChecked(itemId: Int, isChecked: Boolean) {
        customMenuView.menu?.findItem(itemId)?.isChecked = isChecked
    }

    fun hideCustomButton(): NavigationAppBarView {
        customButton.visibility = View.GONE
        refreshLayout()
        return this
    }

    fun getCustomMenuView(): ActionMenuView = customMenuView
    fun isCollapsingPending() = collapsingPending

    /**
     * Hides the bar and removes the nav host's behavior that setCollapsingType installed. Needs
     * bindNavHost first.
     */
    fun detachFromNavHost(): NavigationAppBarView {
        visibility = View.GONE
        (appNavHostContainerView.layoutParams as CoordinatorLayout.LayoutParams).behavior = null
        return this
    }

    /**
     * Deferred to the next layout, or run at once if already laid out: elevation 0 and no lifting.
     * unlockScroll restores defaultElevation and lifting the same way.
     */
    fun lockScroll() {
        doOnLayout {
            setStateListElevation(0f)
            setLiftable(false)
        }
    }

    fun unlockScroll() {
        doOnLayout {
            setStateListElevation(defaultElevation)
            setLiftable(true)
        }
    }

    fun getActionImage(): ImageView = actionImage

    /**
     * When collapsedToolbarHeight is non-zero, this sends later refreshLayout calls to the cached
     * branch instead of replaying lastVerticalOffset.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        super.onRestoreInstanceState(state)
        currentMinHeight = collapsedToolbarHeight
    }

    fun setScrollingEnabled(enabled: Boolean) {
        scrollingEnabled = enabled
    }

    fun findMenuItem(itemId: Int): MenuItem? = customMenuView.menu.findItem(itemId)

    /**
     * Sets the collapsing toolbar height and the title's maxLines from the collapsed-size line
     * count and the mode. In a non-scrolling mode it also pins both cached heights to
     * collapsedToolbarHeight, so the title is placed within the toolbar height.
     */
    private fun updateTitle(title: String?) {
        var lineCount = countTitleLines(title)
        val height = titleHeightFor(lineCount)

        if (!collapsesAutomatically) {
            currentMaxHeight = collapsedToolbarHeight
            currentMinHeight = currentMaxHeight
        }

        collapsingToolbar.layoutParams.height = height
        titleView.maxLines = lineCount
    }

    /**
     * AUTO uses the single-line height for one line and the multi-line height otherwise; FIXED
     * always uses the single-line height; NONE uses the toolbar height, leaving no expandable
     * range.
     */
    private fun titleHeightFor(titleCountLines: Int): Int = when(collapsingType) {
        ScrollMode.AUTO -> if (titleCountLines <= 1) singleLineTitleHeight else multiLineTitleHeight
        ScrollMode.FIXED -> singleLineTitleHeight
        ScrollMode.NONE -> collapsedToolbarHeight
    }

    /**
     * Measured at the collapsed text size; only AUTO can return 2, and any longer AUTO title is
     * still reported as 2.
     */
    private fun countTitleLines(title: String?): Int {
        val lineCount = calculateTitleLines(title, collapsedTitleSize)
        return when(collapsingType) {
            ScrollMode.AUTO -> if (lineCount <= 1) 1 else 2
            ScrollMode.FIXED,
            ScrollMode.NONE -> 1
        }
    }

    private fun updateIconSize(percentOffset: Float) {
        // Linear interpolation: percentOffset 0 yields the collapsed* dimen and 1 yields the
        // expanded* dimen. The products are truncated toward zero by toInt. updateMenuLayout and
        // updateButtonLayout use the same scheme.
        val iconSize = collapsedIconSize + ((expandedIconSize - collapsedIconSize) * percentOffset).toInt()
        val iconTop = collapsedIconTopMargin + ((expandedIconTopMargin - collapsedIconTopMargin) * percentOffset).toInt()

        actionImage.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            height = iconSize
            width = iconSize
            updateMargins(top = iconTop)
        }
    }

    private fun updateMenuLayout(percentOffset: Float) {
        val menuTop = collapsedMenuTopMargin + ((expandedMenuTopMargin - collapsedMenuTopMargin) * percentOffset).toInt()
        customMenuView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            updateMargins(top = menuTop)
        }
    }

    /**
     * Height, top margin and corner radius all interpolate; width is left to the button.
     */
    private fun updateButtonLayout(button: MaterialButton, percentOffset: Float) {
        val buttonHeight = collapsedButtonHeight + ((expandedButtonHeight - collapsedButtonHeight) * percentOffset).toInt()
        val buttonTopMargin = collapsedButtonTopMargin + ((expandedButtonTopMargin - collapsedButtonTopMargin) * percentOffset).toInt()
        val cornerRadius = collapsedCornerRadius + ((expandedCornerRadius - collapsedCornerRadius) * percentOffset).toInt()

        button.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            height = buttonHeight
            updateMargins(top = buttonTopMargin)
        }
        button.cornerRadius = cornerRadius
    }

    /**
     * Places titleView for one expansion fraction: interpolates the text size, measures the title
     * and trailingSpace, then moves x from a centred collapsed spot to marginStart and y from
     * centred in minHeight to the bottom of maxHeight. It also sets titleView.maxWidth, which
     * calculateTitleLines reads later, so line counts depend on the last run.
     */
    private fun updateTitleTextLayout(maxHeight: Int, minHeight: Int, percentOffset: Float) {
        val marginStart = (titleView.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
        val marginEnd = (titleView.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0
        val containerWidth = collapsingToolbar.width.toFloat()
        val textWidth = containerWidth - marginStart - marginEnd
        val containerCenter = containerWidth / 2

        val currentTextSizePx = collapsedTitleSize + (expandedTitleSize - collapsedTitleSize) * percentOffset
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, matching the pixel dimens.
        titleView.setTextSize(0, currentTextSizePx)

        // Re-measure views after text size changes
        titleView.measure(
            View.MeasureSpec.makeMeasureSpec(containerWidth.toInt(), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST)
        )
        // trailingSpace's measured width is taken as the room the actions need when any of them is
        // visible.
        trailingSpace.measure(
            View.MeasureSpec.makeMeasureSpec(containerWidth.toInt(), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST)
        )

        val titleWidth = titleView.measuredWidth
        val trailingWidth = trailingSpace.measuredWidth

        // The icon's room shrinks from navigationIconWidth to 0 by percentOffset 1/1.75, about
        // 0.57. Example: width 48 at 0.2 gives a factor of 0.35, 48 * -0.35 = -16.8, truncated to
        // -16, leaving 32.
        val navIconOffset = (if (hasNavigationIcon) navigationIconWidth else 0).let { iconWidth -> iconWidth + ((0 - iconWidth) * minOf(percentOffset * 1.75f, 1f)).toInt() }
        val actionsWidth = if (hasVisibleActions()) trailingWidth.toFloat() else 0f
        val maxAllowedWidth = textWidth - navIconOffset - actionsWidth

        titleView.maxWidth = maxAllowedWidth.toInt()
        val halfTextWidth = minOf(titleWidth.toFloat(), maxAllowedWidth) / 2

        // Centre on the whole bar, or within the free space if that would overlap the icon or the actions
        var collapsedXTarget = containerCenter - halfTextWidth
        // Centring on the whole bar is kept unless it would reach into the icon's room or the
        // actions' room; then the title is centred within the free width instead.
        if (collapsedXTarget <= navIconOffset || containerCenter + halfTextWidth >= containerWidth - actionsWidth) {
            collapsedXTarget = navIconOffset + maxAllowedWidth / 2 - halfTextWidth + marginStart
        }
        // Example: a 400 px container, 16 px margins, no icon or actions and a 100 px title give
        // half 50 and a target of 150; at 0.5, (16 - 150) * 0.5 = -67, so x = 83.
        val currentX = collapsedXTarget + ((marginStart + 0f - collapsedXTarget) * percentOffset).toInt()

        val numLines = countTitleLines(titleView.text.toString())
        // Height of one line from the paint's font metrics at the size just set, truncated to
        // whole pixels.
        val titleHeight = titleView.paint.fontMetrics.run { bottom - top }.toInt()
        val totalTitleHeight = titleHeight * numLines

        // Example: minHeight 56, line height 24, two lines, maxHeight 200, bottom margin 16:
        // minCentered 16 and maxCentered 152, so y runs from 16 when collapsed to 136 when fully
        // expanded.
        val minCentered = (minHeight / 2f) - titleHeight / 2
        val maxCentered = maxHeight - totalTitleHeight
        val bottomMargin = (titleView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

        val currentY = minCentered + ((maxCentered - bottomMargin - minCentered) * percentOffset).toInt()

        // Falls back to one line when the whole title would be taller than the expandable
        // container, using that container's height from its latest layout.
        if (totalTitleHeight > expandableContainer.height) {
            titleView.maxLines = 1
        } else {
            titleView.maxLines = numLines
        }

        // Position the title before the next frame is drawn
        doOnPreDraw {
            titleView.x = currentX
            titleView.y = currentY
        }
    }

    /**
     * Example: bounds 500 px wide, maxWidth 300 and margins of 20 each give 260, and ceil(1.92) =
     * 2. A negative width yields at most 0, coerced to 1; a zero width gives 1 for empty text,
     * while non-empty text overflows to Int.MAX_VALUE, which countTitleLines caps.
     */
    private fun calculateTitleLines(title: String?, textSize: Float): Int {
        val textRect = measureTitle(title, textSize)
        val titleLayout = (titleView.layoutParams as? ViewGroup.MarginLayoutParams)
        val maxTextRectWidth = titleView.maxWidth - (titleLayout?.leftMargin ?: 0) - (titleLayout?.rightMargin ?: 0)
        val lines = ceil(textRect.width() / maxTextRectWidth.toFloat()).toInt()
        return lines.coerceAtLeast(1)
    }

    /**
     * Any visible menu item, the action image or either button counts; secondaryIcon does not.
     */
    private fun hasVisibleActions(): Boolean {
        val menuHasVisibleItem = customMenuView.menu.hasVisibleItems()
        val actionVisible = actionImage.visibility == View.VISIBLE
        val customButtonVisible = customButton.visibility == View.VISIBLE
        val secondaryButtonVisible = secondaryButton.visibility == View.VISIBLE
        return menuHasVisibleItem || actionVisible || customButtonVisible || secondaryButtonVisible
    }

    /**
     * Transparent fill and stroke with lavender text, and no minimum width, so the button's width
     * can shrink to its content.
     */
    private fun styleButton(button: MaterialButton) {
        button.minWidth = 0
        button.backgroundTintList = ContextCompat.getColorStateList(button.context, R.color.transparent)
        button.setTextColor(ContextCompat.getColorStateList(button.context, R.color.lavender))
        button.strokeColor = ContextCompat.getColorStateList(button.context, android.R.color.transparent)
        button.strokeWidth = 0
    }

    /**
     * Tight glyph bounds at the given size in R.font.custom, from a fresh Paint on each call; a
     * null title measures as an empty string.
     */
    private fun measureTitle(title: String?, textSize: Float) = Rect().also {
        Paint().apply {
            this.textSize = textSize
            typeface = ResourcesCompat.getFont(context, R.font.custom)
            style = Paint.Style.FILL
        }.getTextBounds(title.orEmpty(), 0, title?.length ?: 0, it)
    }
}
