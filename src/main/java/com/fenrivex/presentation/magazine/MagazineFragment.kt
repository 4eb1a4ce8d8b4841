/*
 * Shows the detail screen for one magazine issue and acts as the MagazineView that a
 * MagazineDetailPresenter drives. The companion builds the argument bundle; lazy properties read
 * it back and pass it to the presenter. onViewBound wires the app bar, lists, popup menu, dialogs
 * and scroll listener, and the presenter then calls the view methods. Those methods bind the
 * issue, switch between the content and the error or subscription panels, update the download
 * button, show snackbars and dialogs, and navigate. The binding exists only between onCreateView
 * and onDestroyView. Scrolling drives the header colour and, outside landscape tablets, a floating
 * copy of the read button, and the popup's open flag survives recreation through saved state.
 */
package com.fenrivex.presentation.magazine

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.ListPopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.widget.NestedScrollView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.fenrivex.model.common.data.ReadMagazineInfo
import com.fenrivex.model.common.data.SearchItem
import com.fenrivex.model.common.data.isEmpty
import com.fenrivex.presentation.common.views.AlertDialogFragment
import com.fenrivex.presentation.common.views.ExpandableTextView
import com.fenrivex.presentation.common.views.loadingButton.DownloadState
import com.fenrivex.presentation.documentList.MagazineListFragment
import com.fenrivex.presentation.downloads.DownloadsFragment
import com.fenrivex.presentation.trialExpired.TrialExpiredFragment
import app.animation.BackgroundAnimator
import app.base.BaseAppBarFragment
import app.base.BottomTab
import app.base.MainBottomNav
import app.base.createClickListener
import app.dto.Section
import app.databinding.DetailScreenBinding
import app.databinding.RecyclerCountdownBinding
import app.docviewer.navigation.DocumentNavigator
import app.list.ButtonItem
import app.list.DropdownArrayAdapter
import app.list.DropdownItem
import app.list.ToggleItem
import app.image.ImageLoader
import com.fenrivex.AppContainer
import com.fenrivex.R
import app.magazine.repository.ContentLink
import app.magazine.DetailsAdapter
import app.magazine.MagazineDetailPresenter
import app.magazine.MagazineDocumentAdapter
import app.magazine.MagazineReaderParams
import app.magazine.MagazineRubricsViewData
import app.magazine.MagazineView
import app.magazine.MagazineViewData
import app.magazine.PublisherViewData
import app.magazine.SearchItemAdapter
import app.magazine.isReadableAndVisible
import app.strings.StringKey
import app.strings.TranslationNames
import app.util.IconButtonState
import app.util.AppMode
import app.util.booleanToVisibility
import app.util.createChip
import app.util.fitToCoverImage
import app.util.getActionBarSize
import app.util.getColorCompat
import app.util.isLandscapeTablet
import app.util.isPortraitTablet
import app.util.isTablet
import app.util.openInBrowser
import app.util.setStatusBarColorCompat
import app.util.shareLinkByEmail
import app.util.showSnackbar

class MagazineFragment : BaseAppBarFragment<MagazineView, MagazineDetailPresenter>(),
    MagazineView {

    /**
     * Read lazily from arguments; null when the bundle came from newReadArguments, which never
     * stores this key.
     */
    private val idOrSlug by lazy { arguments?.getString("idOrSlug") }
    private val appBarTitle: String? by lazy { arguments?.getString("appBarTitle") }
    private val externalParams: java.util.ArrayList<String>? by lazy { arguments?.getStringArrayList("externalParams") }
    /**
     * Throws only when the fragment has no arguments bundle at all; a bundle without the key reads
     * as false, because Bundle.getBoolean defaults to false.
     */
    private val fromPushNotification: Boolean by lazy { arguments?.getBoolean("fromPushNotification") ?: throw IllegalStateException("MagazineFragment must be called with from push notification value") }
    private val initialNavigationTab: BottomTab? by lazy {
        // A missing key yields -1, and getOrNull(-1) is null, so selectInitialTab falls back to
        // reselecting the current tab. A stored ordinal of 2, for example, maps to
        // BottomTab.values()[2].
        arguments?.getInt("initialNavigationTab", -1)?.let { BottomTab.values().getOrNull(it) }
    }
    /**
     * Same rule as fromPushNotification: throws only without an arguments bundle, and otherwise
     * defaults to false.
     */
    private val isLimitedEdition: Boolean by lazy { arguments?.getBoolean("isLimitedEdition") ?: throw IllegalStateException("MagazineFragment must be called with from push notification value") }
    /**
     * The safe cast gives null when the key is absent or holds a different Serializable type.
     */
    private val readInfo: ReadMagazineInfo? by lazy { arguments?.getSerializable("readInfo") as? ReadMagazineInfo }
    private val imageLoader: ImageLoader by lazy { AppContainer.instance.imageLoader }
    /**
     * Lazy, so it must first be read once the fragment is attached, or requireContext throws.
     */
    private val isTabletDevice: Boolean by lazy { requireContext().isTablet() }
    /**
     * Set by setPendingTitle when updateTitle finds the app bar still collapsing.
     */
    private var hasPendingTitle = false
    /**
     * Both tablet layout flags are recomputed in setupAppBar for each new view, so a rotation that
     * rebuilds the view picks up the new orientation.
     */
    private var isLandscapeTabletLayout = false
    private var isPortraitTabletLayout = false
    private lateinit var detailsAdapter: DetailsAdapter
    private lateinit var publisherListAdapter: MagazineDocumentAdapter
    private lateinit var moreLikeThisListAdapter: SearchItemAdapter
    private lateinit var cancelDownloadAlertDialog: AlertDialogFragment
    private lateinit var moreMenu: ListPopupWindow
    private lateinit var moreMenuAdapter: DropdownArrayAdapter

    /**
     * Created in setupBackgroundAnimator for each view, paused in onDestroyView and stopped once
     * an issue is bound.
     */
    private var backgroundAnimator: BackgroundAnimator? = null
    private var unsubscribeDialog: AlertDialogFragment? = null
    /**
     * Mirrors whether the popup should be open. It is saved in onSaveInstanceState, read back in
     * onCreate and onViewStateRestored, and reapplied by onFocusChanged.
     */
    private var isMoreMenuShowing = false
    /**
     * Pixel sizes used by updateReadButtonPosition: actionBarSize is the resting top margin of the
     * floating read header, and minReadTopMargin is the lowest margin it can scroll to.
     */
    private var actionBarSize = 0
    private var minReadTopMargin = 0
    /**
     * Set in onDestroyView, so the first scroll callback after the view is rebuilt is posted
     * instead of handled inline.
     */
    private var pendingScrollRestore = false

    /**
     * topBarColor is a colour resource applied to the status bar and to the header container, and
     * backButtonBg is the close button's drawable. NONE carries -1 for both and is only assigned
     * directly as a reset marker; setHeaderState receives ON_HEADER or ON_BODY.
     */
    enum class HeaderState(val topBarColor: Int, val backButtonBg: Int) {
        NONE(-1, -1),
        ON_HEADER(2131099724, R.drawable.magazine_back_button_on_header),
        ON_BODY(2131099723, R.drawable.magazine_back_button_on_body);
    }

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: DetailScreenBinding? = null

    /**
     * Throws NullPointerException when called outside that window, for example from a presenter
     * callback after the view is gone.
     */
    private fun requireBinding() = binding!!

    // The screen's names for the views DetailScreenBinding and its RecyclerCountdownBinding
    // sections bind.
    private val DetailScreenBinding.magazineView get() = contentLayout
    private val DetailScreenBinding.magazineCardView get() = cardView
    private val DetailScreenBinding.magazineCoverView get() = imageView
    private val DetailScreenBinding.magazineDescriptionView get() = descriptionText
    private val DetailScreenBinding.downloadButton get() = loadingButton
    private val DetailScreenBinding.readButton get() = actionButton
    private val DetailScreenBinding.readHeaderButton get() = secondaryButton
    private val DetailScreenBinding.followButton get() = retryButton
    private val DetailScreenBinding.actionMenuView get() = primaryButton
    private val DetailScreenBinding.readOverlayLayout get() = frameTwo
    private val DetailScreenBinding.animatedBackgroundBottomView get() = divider
    private val DetailScreenBinding.animatedBackgroundTopView get() = separator
    private val RecyclerCountdownBinding.root get() = rootView
    private val RecyclerCountdownBinding.titleView get() = headerText
    private val RecyclerCountdownBinding.seeAllText get() = labelOne
    private val RecyclerCountdownBinding.itemsView get() = primaryList

    /**
     * Screen Y of the floating read header, captured by the first updateReadButtonPosition call
     * that sees it as 0; a measured Y of 0 leaves it at 0, so it is captured again next time.
     */
    private var headerTopOffset = 0
    private var currentTitle = ""
    private var headerState = HeaderState.NONE

    /**
     * Handles scroll events from the main scroll view. After a view rebuild the first event is
     * posted to the content view's queue, so handleScroll measures screen positions after the work
     * already queued.
     */
    private val scrollListener =
        NestedScrollView.OnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, oldScrollY: Int ->
            if (pendingScrollRestore) {
                pendingScrollRestore = false
                requireBinding().magazineView?.post { handleScroll(scrollY, oldScrollY) }
                return@OnScrollChangeListener
            }
            handleScroll(scrollY, oldScrollY)
        }

    /**
     * Reads the argument properties, so the arguments must be set before the base class asks for a
     * presenter; fromPushNotification and isLimitedEdition throw here if the bundle is missing.
     */
    override fun createPresenter(): MagazineDetailPresenter =
        MagazineDetailPresenter(idOrSlug, readInfo, fromPushNotification, isLimitedEdition, externalParams)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching, since the fragment framework adds the returned root to the
        // container.
        binding = DetailScreenBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the popup flag early, before the view exists; onFocusChanged applies it once
        // the menu has been built.
        isMoreMenuShowing = savedInstanceState?.getBoolean("isMoreMenuShowing") ?: false
    }

    /**
     * The order matters: setupViews reads sizes and installs the scroll listener, and
     * setupMoreMenu builds the lateinit menu that later callbacks use. The dialogs are created
     * here so presenter callbacks can show them, and updateHeaderState runs last on the freshly
     * bound views.
     */
    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        setupAppBar()
        bindLabels()
        setupRefreshListener()
        setupViews()
        setupMoreMenu()
        setupBackgroundAnimator()
        setupCancelDialog()
        setupHidePublicationGroupDialog()
        setupUnsubscribeDialog()
        updateHeaderState()
    }

    /**
     * The scroll listener is removed and the animator paused before the binding is cleared, so no
     * callback reaches a null binding. headerState and pendingScrollRestore are reset for the next
     * view.
     */
    override fun onDestroyView() {
        headerState = HeaderState.NONE
        pendingScrollRestore = true
        backgroundAnimator?.pause()
        requireBinding().scrollView.removeOnScrollChangeListener(scrollListener)
        super.onDestroyView()
        binding = null
    }

    /**
     * Guarded because moreMenu is lateinit and only exists after onViewBound; regaining focus
     * reopens or closes the popup to match the saved flag.
     */
    override fun onFocusChanged(hasFocus: Boolean) {
        if (hasFocus && ::moreMenu.isInitialized) {
            setMoreMenuShowing(isMoreMenuShowing)
        }
    }

    /**
     * An open popup consumes the back press and only closes. Otherwise pending presenter requests
     * are cleared before the base class handles back.
     */
    override fun onBackPressed(): Boolean {
        if (::moreMenu.isInitialized && moreMenu.isShowing) {
            setMoreMenuShowing(false)
            return true
        }
        presenter.clearRequests()
        return super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        if (::moreMenu.isInitialized) {
            // Reinstalled because onSaveInstanceState swaps in an empty dismiss listener.
            moreMenu.setOnDismissListener { handleMoreMenuDismiss() }
        }
        // onStop resets the bar colours, so the header state is applied again here.
        updateHeaderState()
    }

    private fun setupRefreshListener() {
        // Pull-to-refresh reloads the issue; the spinner itself is controlled by setMenuVisible.
        requireBinding().refreshLayout.setOnRefreshListener {
            presenter?.reloadMagazine()
        }
    }

    private fun setupAppBar() {
        isLandscapeTabletLayout = requireContext().isLandscapeTablet()
        isPortraitTabletLayout = requireContext().isPortraitTablet()
        appBar.initialize()
        // The navigation icon gets an empty click handler; closing the screen is handled by
        // closeButton through backClickListener.
        appBar.setNavigationIcon2(onClick = { })
        appBar.detachFromNavHost()
        selectInitialTab(bottomBar)
        // Reselecting any bottom tab closes the popup and fully expands the app bar.
        bottomBar.setOnReselectListener(onAny = {
            setMoreMenuShowing(false)
            appBar.setExpanded(true)
        })
    }

    /**
     * Selects the tab recorded when the arguments were built, otherwise reselects whatever tab is
     * current.
     */
    private fun selectInitialTab(bottomNav: MainBottomNav) {
        initialNavigationTab?.let { tab ->
            bottomNav.selectTab(tab)
        } ?: bottomNav.reselectCurrentTab()
    }

    /**
     * Fills static labels from translation keys through appNavigator. The views accessed with ?.
     * are nullable in the generated binding, meaning they are missing from some layout variants.
     */
    private fun bindLabels() {
        requireBinding().footerText.text =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.magazine_read_button))
        // bindReadButton overwrites this label later, depending on whether the group is readable.
        requireBinding().readButton.text =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.magazine_read_button))
        requireBinding().emptyText?.text =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.magazine_download_button_label))
        requireBinding().subtitleText?.text =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.magazine_follow_button_label))
        requireBinding().titleText?.text =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.magazine_more_button_label))

        // Both horizontal sections share the same see-all label; showMoreLikeThis hides the one in
        // infoSection.
        requireBinding().detailSection.seeAllText.text =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.general_see_all_button))
        requireBinding().infoSection.seeAllText.text =
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.general_see_all_button))
    }

    private fun setupViews() {
        val context = requireContext()
        // Both sizes are read before any scroll event can call updateReadButtonPosition, which
        // depends on them.
        minReadTopMargin = resources.getDimensionPixelSize(2131165855)
        actionBarSize = context.getActionBarSize()

        requireBinding().closeButton?.setOnClickListener(backClickListener())
        setupDownloadButton()
        // Tapping the cover runs the same presenter action as the read button of a readable issue.
        requireBinding().magazineCardView.setOnClickListener { presenter.applyActionRequired() }
        // Every expand or collapse of the description re-lays out the description and, on
        // landscape tablets, the chips.
        requireBinding().magazineDescriptionView.onTextStateChangedListener = object :
            ExpandableTextView.OnTextStateChangedListener {
            override fun onTextStateChanged(state: ExpandableTextView.State2) {
                updateDescriptionLayout(state)
            }
        }
        setupDetailsAdapter()
        setupPublisherList()
        setupMoreLikeThis()
        // Added last, so scroll events only start once the lists and buttons are wired.
        requireBinding().scrollView.addOnScrollChangeListener(scrollListener)
    }

    /**
     * The listener hides the header container, switches the app bar to its collapsing type, paints
     * it with the current header colour, closes the popup and clears presenter requests; the
     * listener itself performs no navigation.
     */
    private fun backClickListener(): View.OnClickListener = createClickListener {
        requireBinding().containerLayout?.visibility = View.GONE
        appBar.setCollapsingType()
        appBar.setBackgroundResource(headerState.topBarColor)
        if (::moreMenu.isInitialized) {
            setMoreMenuShowing(false)
        }
        presenter.clearRequests()
    }

    /**
     * Builds the modal popup anchored to the action menu view, with offsets from dimension
     * resources.
     */
    private fun setupMoreMenu() {
        moreMenu = ListPopupWindow(requireContext())
        moreMenu.isModal = true
        moreMenu.anchorView = requireBinding().actionMenuView
        moreMenu.inputMethodMode = 1
        moreMenu.horizontalOffset = resources.getDimension(2131165384).toInt()
        moreMenu.verticalOffset = resources.getDimension(2131165383).toInt()
        moreMenu.setOnDismissListener { handleMoreMenuDismiss() }
        // Placeholder items until bindMoreMenu supplies real state. The ids are the contract with
        // handleToggleAction and handleMenuItemAction: 1 is the favourite toggle, 2 share and 3
        // the hidden toggle.
        val items = mutableListOf<DropdownItem>(
            ToggleItem.createFavoriteToggle(1, false, true, true),
            ButtonItem.createShareItem(2),
            ToggleItem.createHiddenToggle(3, false, true)
        )
        moreMenuAdapter = DropdownArrayAdapter(requireContext(), items)
        // The popup closes before the action runs, so any navigation the presenter triggers starts
        // with the menu already dismissed.
        moreMenuAdapter.onItemClickListener = { item ->
            setMoreMenuShowing(false)
            when (item) {
                is ToggleItem -> handleToggleAction(item)
                is ButtonItem -> handleMenuItemAction(item)
                else -> Unit
            }
        }
        moreMenu.setAdapter(moreMenuAdapter)
        requireBinding().actionMenuView?.setOnClickListener { setMoreMenuShowing(true) }

        // Starts the follow button unchecked until the presenter reports the real follow state.
        updateFollowButton(IconButtonState.create(false, true, true))
        requireBinding().followButton?.setOnClickListener {
            // Passes the button's isChecked value at the moment of the click; a missing button in
            // this layout reports false.
            presenter?.onFollowToggled(requireBinding().followButton?.isChecked ?: false)
        }
    }

    /**
     * Runs on any dismissal, including a tap outside, so the flag and the footer divider follow
     * the popup's real state.
     */
    private fun handleMoreMenuDismiss() {
        isMoreMenuShowing = false
        setFooterDividerVisibility(false)
    }

    /**
     * Only the share id triggers an action; other button ids are ignored.
     */
    private fun handleMenuItemAction(item: ButtonItem) {
        if (item.id == 2) {
            presenter?.shareMagazine()
        }
    }

    /**
     * Ids other than 1 and 3 fall through with no effect.
     */
    private fun handleToggleAction(item: ToggleItem) {
        when (item.id) {
            1 -> presenter?.onFavoriteToggled(item.isChecked)
            3 -> presenter?.onHideToggled(item.isChecked)
        }
    }

    private fun setupBackgroundAnimator() {
        // A new animator is built on each view creation over the overlay and the two background
        // views; bindMagazine stops it once content arrives.
        backgroundAnimator = BackgroundAnimator.Builder(
            requireContext(),
            requireBinding().readOverlayLayout,
            requireBinding().animatedBackgroundBottomView,
            requireBinding().animatedBackgroundTopView
        ).build()
    }

    /**
     * Horizontal strip of issue details with a custom divider between items; the !! throws if the
     * divider drawable cannot be loaded.
     */
    private fun setupDetailsAdapter() {
        requireBinding().recyclerView.setLayoutManager(LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false))
        detailsAdapter = DetailsAdapter(emptyList())
        requireBinding().recyclerView.setAdapter(detailsAdapter)
        val itemDecoration = DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL)
        val dividerDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.magazine_details_divider)!!
        itemDecoration.setDrawable(dividerDrawable)
        requireBinding().recyclerView.addItemDecoration(itemDecoration)
    }

    private fun setupPublisherList() {
        requireBinding().detailSection.itemsView.apply {
            setLayoutManager(LinearLayoutManager(this@MagazineFragment.context, LinearLayoutManager.HORIZONTAL, false))
            publisherListAdapter = MagazineDocumentAdapter(emptyList())
            // Each publisher issue opens a new detail screen, passing its group name as the app
            // bar title.
            publisherListAdapter.setDocumentClickListener { document ->
                openRelatedMagazine(document.id, document.group.name)
            }
            setAdapter(publisherListAdapter)
        }
    }

    private fun setupMoreLikeThis() {
        requireBinding().infoSection.itemsView.apply {
            setLayoutManager(LinearLayoutManager(this@MagazineFragment.context, LinearLayoutManager.HORIZONTAL, false))
            moreLikeThisListAdapter = SearchItemAdapter(emptyList())
            // The group can be null here, so the new screen may get no title.
            moreLikeThisListAdapter.setItemClickListener { item ->
                openRelatedMagazine(item.id, item.group?.name)
            }
            setAdapter(moreLikeThisListAdapter)
        }
    }

    private fun setupCancelDialog() {
        // Positive cancels the download; negative calls confirmDownloadCancel and dismisses the
        // dialog itself.
        cancelDownloadAlertDialog = AlertDialogFragment.newInstance(
            messageResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.downloads_cancel_alert_message)),
            positiveResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.downloads_cancel_alert_confirm)),
            negativeResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.downloads_cancel_alert_cancel)),
            positiveAction = { presenter?.cancelDownloadedDocument() },
            negativeAction = {
                presenter?.confirmDownloadCancel()
                cancelDownloadAlertDialog.dismiss()
            }
        )
    }

    private fun setupUnsubscribeDialog() {
        // Confirming unfollows through onFollowToggled(false); cancelling clears the presenter's
        // follow prompt and dismisses.
        unsubscribeDialog = AlertDialogFragment.newInstance(
            titleResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.unsubscribe_publication_group_alert_title)),
            messageResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.unsubscribe_publication_group_alert_message)),
            positiveResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.unsubscribe_publication_group_alert_confirm_button)),
            negativeResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.unsubscribe_publication_group_alert_cancel_button)),
            positiveAction = { presenter.onFollowToggled(false) },
            negativeAction = {
                presenter.clearFollowPrompt()
                unsubscribeDialog?.dismiss()
            }
        )
    }

    // Places the chips beside the cover when they fit there, otherwise below it.
    private fun updateChipPosition() {
        // The three rects are filled in window coordinates, so they can be compared directly.
        val chipGroupRect = Rect()
        val priceRect = Rect()
        val cardRect = Rect()

        val chipGroup = requireBinding().chipScroll
        val chipMargin = (chipGroup.layoutParams as ConstraintLayout.LayoutParams).topMargin

        chipGroup.getGlobalVisibleRect(chipGroupRect)
        // priceRect holds the description view's bounds, not a price view.
        requireBinding().magazineDescriptionView.getGlobalVisibleRect(priceRect)
        requireBinding().magazineCardView.getGlobalVisibleRect(cardRect)

        // Example: card bottom 900 and description bottom 700 give a difference of 200; a chip
        // group 80 high with a margin of 16 needs 96, so the chips fit beside the card if 700 is
        // also at or above the chip top minus 16. A description ending at 850 leaves 50, so the
        // chips move below the card.
        val priceCardBottomDiff = cardRect.bottom - priceRect.bottom
        val chipGroupHeight = (chipGroupRect.height() + chipMargin)

        // A negative difference means the description runs past the card's bottom, and that case
        // counts as fitting as well.
        val fitsBesideCard = priceRect.bottom <= (chipGroupRect.top - chipMargin) &&
                (priceCardBottomDiff < 0 || priceCardBottomDiff >= chipGroupHeight)

        // Beside: the top constraint is dropped and the chips are pinned between the card's end
        // and the parent's end, bottom-aligned with the card.
        if (fitsBesideCard) {
            ConstraintSet().apply {
                clone(requireBinding().magazineView)
                clear(chipGroup.id, ConstraintSet.TOP)
                connect(chipGroup.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                connect(chipGroup.id, ConstraintSet.START, requireBinding().magazineCardView.id, ConstraintSet.END)
                connect(chipGroup.id, ConstraintSet.BOTTOM, requireBinding().magazineCardView.id, ConstraintSet.BOTTOM)
                setMargin(chipGroup.id, ConstraintSet.TOP, chipMargin)
                applyTo(requireBinding().magazineView)
            }
        } else {
            // Below: the bottom constraint is dropped and the chips hang under the card, spanning
            // its start to end.
            ConstraintSet().apply {
                clone(requireBinding().magazineView)
                clear(chipGroup.id, ConstraintSet.BOTTOM)
                connect(chipGroup.id, ConstraintSet.END, requireBinding().magazineCardView.id, ConstraintSet.END)
                connect(chipGroup.id, ConstraintSet.START, requireBinding().magazineCardView.id, ConstraintSet.START)
                connect(chipGroup.id, ConstraintSet.TOP, requireBinding().magazineCardView.id, ConstraintSet.BOTTOM)
                applyTo(requireBinding().magazineView)
            }
        }
    }

    /**
     * Only on landscape tablets. A one-shot layout listener removes itself on the first layout, so
     * updateChipPosition measures the new description size; each call adds one more listener until
     * the next layout.
     */
    private fun scheduleCentering() {
        if (!isLandscapeTabletLayout) return
        requireBinding().magazineView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                v.removeOnLayoutChangeListener(this)
                updateChipPosition()
            }
        })
    }

    /**
     * Any layout other than landscape tablet counts as phone here, including portrait tablets.
     */
    private fun isPhoneLayout(): Boolean {
        return !isLandscapeTabletLayout
    }

    /**
     * Header colour is updated on every layout, while the floating read button only exists in the
     * phone flow.
     */
    private fun handleScroll(scrollY: Int, oldScrollY: Int) {
        updateHeaderState()
        if (isPhoneLayout()) {
            updateReadButtonPosition(scrollY, oldScrollY)
        }
    }

    /**
     * Swaps between the in-page read button and a floating copy in frameOne. Both views are
     * optional in the layout, and a missing one skips the work.
     */
    private fun updateReadButtonPosition(scrollY: Int, oldScrollY: Int) {
        val readHeaderView = requireBinding().frameOne ?: return
        val readHeaderButton = requireBinding().readHeaderButton ?: return
        val readDetailButton = requireBinding().readButton
        val readDetailY = IntArray(2)
        readDetailButton.getLocationOnScreen(readDetailY)
        val y1 = readDetailY[1]
        val readHeaderY = IntArray(2)
        readHeaderView.getLocationOnScreen(readHeaderY)
        val y2 = readHeaderY[1]
        if (headerTopOffset == 0) headerTopOffset = y2
        // Once the in-page button's screen Y reaches the floating header's first recorded Y, the
        // floating copy takes over and the in-page one becomes invisible but keeps its space.
        if (y1 <= headerTopOffset) {
            readHeaderView.visibility = View.VISIBLE
            readHeaderButton.isEnabled = true
            readDetailButton.visibility = View.INVISIBLE
            val scrollDiff = scrollY - oldScrollY
            val layoutParams = readHeaderView.layoutParams as ViewGroup.MarginLayoutParams
            // Example with actionBarSize 168 and minReadTopMargin 24: a margin of 168 and a
            // downward scroll of 30 give 138, which is at most 168 and is applied. A further 200
            // gives max(-62, 24) = 24. Scrolling up by 30 from 24 gives 54, applied only while the
            // in-page button's Y is at or below the floating header's current Y.
            val newTopMargin = Math.max(layoutParams.topMargin - scrollDiff, minReadTopMargin)
            if ((scrollDiff >= 0 && newTopMargin <= actionBarSize) || (scrollDiff < 0 && y1 >= y2)) {
                layoutParams.topMargin = newTopMargin
                readHeaderView.layoutParams = layoutParams
            }
        } else {
            // Back above the threshold, the floating copy is hidden and disabled, and its margin
            // resets to the action bar height for the next swap.
            readHeaderView.visibility = View.INVISIBLE
            readHeaderButton.isEnabled = false
            readDetailButton.visibility = View.VISIBLE
            val layoutParams = readHeaderView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = actionBarSize
            readHeaderView.layoutParams = layoutParams
        }
    }

    /**
     * Skipped on any tablet. If the download, follow or menu view is visible, the read button
     * loses its start constraint and the floating copy aligns to the end. Otherwise the read
     * button starts at the card's start and the copy is centred.
     */
    private fun updateReadButtonGravity() {
        if (isTabletDevice) return
        val constraintSet = ConstraintSet()
        constraintSet.clone(requireBinding().magazineView)
        if (requireBinding().downloadButtonVisibleOrFollow()) {
            constraintSet.clear(requireBinding().readButton.id, ConstraintSet.START)
            constraintSet.applyTo(requireBinding().magazineView)
            requireBinding().readHeaderButton.updateLayoutParams<FrameLayout.LayoutParams> { gravity = Gravity.END }
        } else {
            constraintSet.connect(requireBinding().readButton.id, ConstraintSet.START, requireBinding().magazineCardView.id, ConstraintSet.START)
            constraintSet.applyTo(requireBinding().magazineView)
            requireBinding().readHeaderButton.updateLayoutParams<FrameLayout.LayoutParams> { gravity = Gravity.CENTER }
        }
    }

    /**
     * True when at least one of the three action views is visible; callers must refresh gravity
     * after changing any of them.
     */
    private fun DetailScreenBinding.downloadButtonVisibleOrFollow(): Boolean = this.downloadButton.isVisible ||
            this.followButton.isVisible ||
            this.actionMenuView.isVisible

    /**
     * Maps the download button's current state to a presenter action; any other state does
     * nothing.
     */
    private fun onDownloadButtonClick() {
        when (requireBinding().downloadButton.state) {
            DownloadState.DOWNLOAD -> presenter.handleActionRequiredOrOpen()
            DownloadState.DOWNLOADING -> presenter.onDownloadCancelPressed()
            DownloadState.ERROR -> presenter.openDownloadedDocument()
            DownloadState.EXPIRED -> presenter.showDownloadedDocumentTitle()
            DownloadState.DOWNLOADED -> presenter.openGroupFromDownload()
            else -> Unit
        }
    }

    private fun setupDownloadButton() {
        // Starts activated; showMagazine deactivates it for the trial-mode binding.
        requireBinding().downloadButton.setActivated(true)
        requireBinding().downloadButton.setOnClickListener { onDownloadButtonClick() }
    }

    /**
     * When expanded, the description takes width 0 on landscape tablets, so constraints size it,
     * and full parent width otherwise. Collapsing leaves the width as it was.
     */
    private fun updateDescriptionLayout(state: ExpandableTextView.State2) {
        if (!state.isCollapsed()) {
            val layoutParams = requireBinding().magazineDescriptionView.layoutParams
            layoutParams.width = if (isLandscapeTabletLayout) 0 else ViewGroup.LayoutParams.MATCH_PARENT
            requireBinding().magazineDescriptionView.layoutParams = layoutParams
        }
        scheduleCentering()
    }

    /**
     * Compares the bottom edge of the header container with the bottom edge of headerDivider on
     * screen. Example: a container at 0 with height 56 gives 56, and a divider at 300 with height
     * 1 gives 301, so ON_HEADER applies. After scrolling the divider up to 40 it gives 41, and
     * ON_BODY applies. The two branches cover every case.
     */
    private fun updateHeaderState() {
        val containerLayout = requireBinding().containerLayout ?: return
        val headerDivider = requireBinding().headerDivider ?: return
        val contentLayout = IntArray(2)
        containerLayout.getLocationOnScreen(contentLayout)
        val headerY = contentLayout[1] + containerLayout.height
        val headerLayout = IntArray(2)
        headerDivider.getLocationOnScreen(headerLayout)
        val dividerY = headerLayout[1] + headerDivider.height
        when {
            headerY < dividerY -> setHeaderState(HeaderState.ON_HEADER)
            headerY >= dividerY -> setHeaderState(HeaderState.ON_BODY)
        }
    }

    /**
     * Applied on every call, even when the state is unchanged. backClickListener and onResume
     * depend on headerState holding the last applied value.
     */
    private fun setHeaderState(state: HeaderState) {
        requireActivity().setStatusBarColorCompat(state.topBarColor)
        requireBinding().containerLayout?.setBackgroundColor(requireContext().getColorCompat(state.topBarColor))
        requireBinding().closeButton?.setBackgroundResource(state.backButtonBg)
        headerState = state
    }

    /**
     * While the app bar reports a pending collapse, the title is only stored and not shown.
     */
    private fun updateTitle(title: String) {
        if (appBar.isCollapsingPending()) {
            setPendingTitle(title)
        } else {
            applyTitle(title)
        }
    }

    private fun setPendingTitle(title: String) {
        hasPendingTitle = true
        currentTitle = title
    }

    private fun applyTitle(title: String) {
        currentTitle = title
        appBar.setTitle(currentTitle)
    }

    /**
     * Requires moreMenu to be built, because lateinit throws otherwise. Dismissing also fires the
     * dismiss listener, and the flag is written last, so it ends equal to show.
     */
    private fun setMoreMenuShowing(show: Boolean) {
        if (show) {
            moreMenu.show()
        } else {
            moreMenu.dismiss()
        }
        setFooterDividerVisibility(show)
        isMoreMenuShowing = show
    }

    private fun setFooterDividerVisibility(show: Boolean) {
        requireBinding().footerDivider?.apply {
            // footerDivider is optional in the layout; the divider is visible exactly while the
            // popup is open.
            visibility = show.booleanToVisibility()
        }
    }

    private fun updateFollowButton(state: IconButtonState) {
        requireBinding().followButton?.apply {
            // A null icon keeps the current icon, while enabled and checked always follow the
            // state.
            state.icon?.let { setIconResource(it) }
            isEnabled = state.isEnabled
            isChecked = state.isChecked
        }
    }

    /**
     * Rebuilds the popup from the issue. Without a group, the follow button is left untouched and
     * the hidden toggle is omitted, so the menu holds only favourite and share.
     */
    private fun bindMoreMenu(magazine: MagazineViewData, isTrialMode: Boolean) {
        val hasGroup = !magazine.group.isEmpty()
        val items = mutableListOf<DropdownItem>()

        if (hasGroup) {
            updateFollowButton(IconButtonState.create(
                magazine.group.isFollowing,
                magazine.isReadableAndVisible(),
                isTrialMode
            ))
        }
        items += ToggleItem.createFavoriteToggle(1, magazine.isFavorite, magazine.isReadableAndVisible(), isTrialMode)
        items += ButtonItem.createShareItem(2)
        if (hasGroup) {
            items += ToggleItem.createHiddenToggle(3, magazine.group.isHidden, isTrialMode)
        }

        moreMenuAdapter.replaceItems(items)
    }

    /**
     * Shows the content panel and hides all three status panels. The card is sized to the cover's
     * shape before the image loads, and the read button and cover tap are gated on the group being
     * readable.
     */
    private fun bindMagazine(magazine: MagazineViewData) {
        requireBinding().errorView.hide()
        requireBinding().subscriptionTwo.hide()
        requireBinding().subscriptionOne.hide()
        requireBinding().magazineView.visibility = View.VISIBLE
        backgroundAnimator?.stop()
        requireBinding().magazineCardView.fitToCoverImage(magazine.cover)
        imageLoader.loadImage(
            magazine.cover.url,
            requireBinding().magazineCoverView,
            2131099725
        )
        requireBinding().priceText.text =
            resources.getString(R.string.magazine_issue_title, magazine.group.name, magazine.title)
        requireBinding().magazineDescriptionView.originalText = magazine.description
        bindReadButton(magazine.group.readable)
        setCardEnabled(magazine.group.readable)
        detailsAdapter.replaceItems(magazine.info)
        // Existing chips are removed first, so rebinding the same issue does not duplicate
        // rubrics.
        requireBinding().chipGroup.removeAllViews()
        magazine.rubrics.forEach { rubric ->
            val chip = requireContext().createChip(rubric.name, rubric.color, ensureMinTouchTargetSize = isLandscapeTabletLayout)
            chip.setOnClickListener { openRubric(rubric) }
            requireBinding().chipGroup.addView(chip)
        }
        // Posted with a zero delta so header colour and read-button placement are recomputed after
        // the new content is laid out.
        requireBinding().magazineView?.post { handleScroll(0, 0) }
    }

    /**
     * Keeps the in-page and floating read buttons in step: a readable group shows the read label
     * and runs the presenter action, and a non-readable one shows the upgrade label and opens the
     * purchase flow.
     */
    private fun bindReadButton(isAvailable: Boolean) {
        if (isAvailable) {
            val readString = StringKey.magazine_read_button
            requireBinding().readButton.text =
                appNavigator.getString(TranslationNames.getTranslationName(readString))
            requireBinding().readHeaderButton?.text =
                appNavigator.getString(TranslationNames.getTranslationName(readString))
            requireBinding().readButton.setOnClickListener { presenter.applyActionRequired() }
            requireBinding().readHeaderButton?.setOnClickListener { presenter.applyActionRequired() }
        } else {
            val upgradeString = StringKey.magazine_upgrade_button
            requireBinding().readButton.text =
                appNavigator.getString(TranslationNames.getTranslationName(upgradeString))
            requireBinding().readHeaderButton?.text =
                appNavigator.getString(TranslationNames.getTranslationName(upgradeString))
            requireBinding().readButton.setOnClickListener { navigateToPurchase() }
            requireBinding().readHeaderButton?.setOnClickListener { navigateToPurchase() }
        }
    }

    private fun navigateToPurchase() {
        // Like the other navigation methods here, it does nothing unless isNavigationEnabled
        // holds, and it closes the popup before leaving.
        if (!isNavigationEnabled()) return
        setMoreMenuShowing(false)
        findNavController().navigate(2131427462)
    }

    /**
     * Opens a content list for the link, with the given title.
     */
    fun navigateToDocumentList(link: ContentLink, title: String) {
        if (!isNavigationEnabled()) return
        setMoreMenuShowing(false)
        findNavController()
            .navigate(2131427455, MagazineListFragment.newArguments(link, title))
    }

    private fun openPublicationGroupContent(publications: PublisherViewData) {
        navigateToDocumentList(
            ContentLink.create(Section.PUBLICATION_GROUPS, publications.id),
            publications.name
        )
    }

    /**
     * Uses this class's newArguments, so the new screen records the current bottom tab and shows
     * the group name as its title.
     */
    fun openRelatedMagazine(magazineId: String, groupName: String?) {
        if (!isNavigationEnabled()) return
        setMoreMenuShowing(false)
        findNavController()
            .navigate(2131427458, newArguments(magazineId, groupName))
    }

    private fun openRubric(rubric: MagazineRubricsViewData) {
        // Topics and rubrics open different list sections, chosen by the rubric's isTopic flag.
        val publicationType = if (rubric.isTopic) Section.TOPICS else Section.RUBRICS
        navigateToDocumentList(ContentLink.create(publicationType, rubric.id), rubric.name)
    }

    private fun setDownloadEnabled(isAvailable: Boolean) {
        requireBinding().downloadButton.isEnabled = isAvailable
    }

    private fun setCardEnabled(isAvailable: Boolean) {
        requireBinding().magazineCardView.isEnabled = isAvailable
    }

    private fun setupHidePublicationGroupDialog() {
        // Confirming applies the hide toggle as true; cancelling clears the download prompt,
        // refreshes and dismisses.
        hidePublicationGroupDialog = AlertDialogFragment.newInstance(
            titleResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.hide_publication_group_alert_title)),
            messageResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.hide_publication_group_alert_message)),
            positiveResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.hide_title_alert_dialog_confirm_button)),
            negativeResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.kiosk_hide_alert_cancel_button)),
            positiveAction = { presenter.applyHideToggle(true) },
            negativeAction = {
                presenter.clearDownloadPromptAndRefresh()
                hidePublicationGroupDialog?.dismiss()
            }
        )
    }

    /**
     * These dialogs are nullable because they are created on demand; the on-demand ones are
     * replaced each time they are shown.
     */
    private var hidePublicationGroupDialog: AlertDialogFragment? = null
    private var expiredDialog: AlertDialogFragment? = null
    private var meteredWiFiDialog: AlertDialogFragment? = null
    private var mobileNetworkDialog: AlertDialogFragment? = null

    /**
     * Two ways to build this screen's arguments: by id or slug, or by ReadMagazineInfo for a read
     * request. Null optional values are left out of the bundle instead of being stored as null.
     */
    companion object Args {

        fun newArguments(
            idOrSlug: String,
            appBarTitle: String? = null,
            fromPushNotification: Boolean = false,
            isLimitedEdition: Boolean = false,
            externalParams: java.util.ArrayList<String>? = null
        ): Bundle {
            return Bundle().apply {
                putString("idOrSlug", idOrSlug)
                appBarTitle?.let {
                    putString("appBarTitle", it)
                }
                putBoolean("fromPushNotification", fromPushNotification)
                // Records the bottom tab that is current when the bundle is built, so the opened
                // screen reselects it.
                putInt(
                    "initialNavigationTab",
                    MainBottomNav.currentTab().ordinal
                )
                putBoolean("isLimitedEdition", isLimitedEdition)
                externalParams?.let { putStringArrayList("externalParams", it) }
            }
        }

        fun newReadArguments(
            readMagazineInfo: ReadMagazineInfo,
            fromPushNotification: Boolean = false,
            isLimitedEdition: Boolean = false,
            externalParams: java.util.ArrayList<String>? = null
        ): Bundle {
            // Stores no idOrSlug and no tab, so on this screen idOrSlug is null and the current
            // tab is only reselected.
            return Bundle().apply {
                putSerializable("readInfo", readMagazineInfo)
                putBoolean("fromPushNotification", fromPushNotification)
                putBoolean("isLimitedEdition", isLimitedEdition)
                externalParams?.let { putStringArrayList("externalParams", it) }
            }
        }
    }

    /**
     * True only when the nav controller's current destination matches one fixed id, and false for
     * a null destination. Every navigating method here checks it first.
     */
    override fun isNavigationEnabled(): Boolean {
        val destination = findNavController().currentDestination
        return destination != null && destination.id == 2131428100
    }

    /**
     * Binds the issue with the more menu in trial mode, with the download button deactivated and
     * its label disabled.
     */
    override fun showMagazine(magazine: MagazineViewData) {
        bindMagazine(magazine)
        requireBinding().downloadButton.setActivated(false)
        requireBinding().emptyText?.isEnabled = false
        bindMoreMenu(magazine, isTrialMode = true)
        updateReadButtonGravity()
    }

    override fun updateFollowState(isFollowing: Boolean, canChange: Boolean, isTrialMode: Boolean) {
        updateFollowButton(IconButtonState.create(isFollowing, canChange, isTrialMode))
    }

    /**
     * Replaces only the favourite entry (id 1) in the popup.
     */
    override fun updateFavoriteState(isFavorite: Boolean, canChange: Boolean, isTrialMode: Boolean) {
        moreMenuAdapter.updateItem(ToggleItem.createFavoriteToggle(1, isFavorite, canChange, isTrialMode))
    }

    /**
     * The title argument is not read; the download button switches to its expired state.
     */
    override fun setHeaderTitle(title: String) {
        requireBinding().downloadButton.showExpired()
    }

    override fun setSubtitle(title: String) {
        updateTitle(title)
    }

    /**
     * Any previous expired-download dialog is dismissed before a new one is built with this title.
     * Redownload retries, delete removes the file, and the neutral button calls onDownloadPerform.
     */
    override fun setTitle(title: String) {
        expiredDialog?.dismiss()
        expiredDialog = AlertDialogFragment.newInstance(
            messageResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.downloads_expired_alert_message)),
            positiveResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.downloads_expired_alert_redownload)),
            negativeResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.downloads_expired_alert_delete)),
            neutralResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.downloads_expired_alert_cancel)),
            title = title,
            positiveAction = { presenter.retryDownloadedDocument() },
            negativeAction = {
                presenter.removeDownloadedDocument()
                expiredDialog?.dismiss()
            },
            neutralAction = {
                presenter.onDownloadPerform()
                expiredDialog?.dismiss()
            }
        )
        expiredDialog?.show(requireActivity().supportFragmentManager, "expiredDownloadConfirmationTag")
    }

    override fun setMenuVisible(show: Boolean) {
        // Starts or stops the pull-to-refresh spinner.
        requireBinding().refreshLayout.isRefreshing = show
    }

    override fun showTrialExpiredScreen(mode: AppMode) {
        if (!isNavigationEnabled()) return
        setMoreMenuShowing(false)
        findNavController()
            .navigate(2131427463, TrialExpiredFragment.newArgs(mode))
    }

    /**
     * Puts the download button into its downloading state.
     */
    override fun hideTrialBanner() {
        requireBinding().downloadButton.showDownloading()
    }

    override fun showDownloaded() {
        requireBinding().downloadButton.showDownloaded()
    }

    override fun showErrorMessage(errorMessage: String) {
        Snackbar.make(requireBinding().refreshLayout, errorMessage, Snackbar.LENGTH_SHORT).apply {
            showSnackbar(true)
        }
    }

    /**
     * Shows the cancel-download confirmation; it needs setupCancelDialog to have run, or the
     * lateinit dialog throws.
     */
    override fun showEmptyState() {
        cancelDownloadAlertDialog.show(requireActivity().supportFragmentManager, "cancelDownloadConfirmationTag")
    }

    override fun showShareDialog() {
        if (isNavigationEnabled()) {
            findNavController().navigate(2131427457)
        }
    }

    /**
     * A null or empty publisher list hides the whole section, otherwise see-all opens the group's
     * full list.
     */
    override fun showPublications(publications: PublisherViewData?, groupName: String) {
        if (publications != null && publications.list.isNotEmpty()) {
            requireBinding().detailSection.root.visibility = View.VISIBLE
            requireBinding().detailSection.seeAllText.setOnClickListener {
                openPublicationGroupContent(publications)
            }
            requireBinding().detailSection.titleView.text =
                appNavigator.getString(TranslationNames.getTranslationName(StringKey.magazine_read_more_short_title))
            publisherListAdapter.replaceDocuments(publications.list)
        } else {
            requireBinding().detailSection.root.visibility = View.GONE
        }
    }

    override fun showMoreLikeThis(moreLikeThis: List<SearchItem>?, groupName: String) {
        if (moreLikeThis != null && moreLikeThis.isNotEmpty()) {
            requireBinding().infoSection.root.visibility = View.VISIBLE
            requireBinding().infoSection.seeAllText.visibility = View.GONE
            // The translated title and the group name are joined directly, with nothing added
            // between them.
            val title = appNavigator.getString(TranslationNames.getTranslationName(StringKey.magazine_more_like_this_short_title)) + groupName
            requireBinding().infoSection.titleView.text = title
            moreLikeThisListAdapter.replaceItems(moreLikeThis)
        } else {
            requireBinding().infoSection.root.visibility = View.GONE
        }
    }

    /**
     * The status-panel methods below each hide the other two panels, so at most one panel shows;
     * here the content is hidden and subscriptionOne shows trial expiry, sized for tablets.
     */
    override fun hideProgress() {
        requireBinding().magazineView.visibility = View.GONE
        requireBinding().errorView.hide()
        requireBinding().subscriptionTwo.hide()
        requireBinding().subscriptionOne.showTrialExpired(isTabletDevice)
    }

    /**
     * Shows the no-data panel with a retry that reloads the issue; the content view's visibility
     * is not changed.
     */
    override fun showContent() {
        requireBinding().subscriptionTwo.hide()
        requireBinding().subscriptionOne.hide()
        requireBinding().errorView.showNoData { presenter?.reloadMagazine() }
    }

    /**
     * Hides the content and shows the cancelled web subscription panel, whose action asks the
     * presenter to check platform support.
     */
    override fun hideContent() {
        requireBinding().magazineView.visibility = View.GONE
        requireBinding().errorView.hide()
        requireBinding().subscriptionOne.hide()
        requireBinding().subscriptionTwo.showCanceledWebSubscription { presenter.checkPlatformSupport() }
    }

    override fun showGenericError() {
        requireBinding().subscriptionTwo.hide()
        requireBinding().subscriptionOne.hide()
        requireBinding().errorView.showNoConnectivity { presenter?.reloadMagazine() }
    }

    /**
     * Same effect as setHeaderTitle: the download button shows its expired state.
     */
    override fun showSearchResults() {
        requireBinding().downloadButton.showExpired()
    }

    /**
     * Hides the content and shows the user-blocked panel, whose retry reloads the issue.
     */
    override fun hideKeyboard() {
        requireBinding().magazineView.visibility = View.GONE
        requireBinding().errorView.hide()
        requireBinding().subscriptionOne.hide()
        requireBinding().subscriptionTwo.showUserBlocked { presenter?.reloadMagazine() }
    }

    override fun showEmptySearch() {
        requireBinding().subscriptionTwo.hide()
        requireBinding().subscriptionOne.hide()
        requireBinding().errorView.showMaintenance { presenter?.reloadMagazine() }
    }

    override fun openSearch() {
        Snackbar.make(
            requireBinding().refreshLayout,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_storage_full_message)),
            Snackbar.LENGTH_LONG
        ).apply { showSnackbar(true) }
    }

    /**
     * Hides the content and shows the no-active-subscription panel, which has no action.
     */
    override fun dismissDialog() {
        requireBinding().magazineView.visibility = View.GONE
        requireBinding().errorView.hide()
        requireBinding().subscriptionOne.hide()
        requireBinding().subscriptionTwo.showNoActiveSubscription()
    }

    override fun showSubscribeDialog() {
        requireBinding().magazineView.visibility = View.GONE
        requireBinding().subscriptionTwo.hide()
        requireBinding().subscriptionOne.hide()
        requireBinding().errorView.show()
    }

    override fun showSnackbar() {
        Snackbar.make(
            requireBinding().refreshLayout,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.kiosk_hide_group_notification_title)),
            Snackbar.LENGTH_SHORT
        ).apply { showSnackbar(true) }
    }

    /**
     * Binds the issue, enables download only for readable groups, and shows or hides the menu,
     * follow button and their labels together. Gravity is recomputed last because it reads those
     * visibilities.
     */
    override fun showActionMenu(magazine: MagazineViewData, showActionMenuView: Boolean) {
        bindMagazine(magazine)
        setDownloadEnabled(magazine.group.readable)

        requireBinding().actionMenuView.isVisible = showActionMenuView
        requireBinding().titleText?.isVisible = showActionMenuView
        requireBinding().followButton?.isVisible = showActionMenuView
        requireBinding().subtitleText?.isVisible = showActionMenuView
        // A non-trial menu is bound only when the menu is visible.
        if (showActionMenuView) bindMoreMenu(magazine, isTrialMode = false)
        updateReadButtonGravity()
    }

    override fun showShareMenu() {
        Snackbar.make(
            requireBinding().refreshLayout,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.follow_toast_message)),
            Snackbar.LENGTH_SHORT
        ).apply { showSnackbar(true) }
    }

    override fun showFavoriteRemoved() {
        Snackbar.make(
            requireBinding().refreshLayout,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.remove_favorite_toast_message)),
            Snackbar.LENGTH_SHORT
        ).apply { showSnackbar(true) }
    }

    override fun showRetry() {
        Snackbar.make(
            requireBinding().refreshLayout,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.add_favorite_toast_message)),
            Snackbar.LENGTH_SHORT
        ).apply { showSnackbar(true) }
    }

    override fun hideAll() {
        Snackbar.make(
            requireBinding().refreshLayout,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.kiosk_reveal_group_notification_title)),
            Snackbar.LENGTH_SHORT
        ).apply { showSnackbar(true) }
    }

    /**
     * The empty dismiss listener stops handleMoreMenuDismiss from clearing the saved flag when the
     * popup is closed here. binding uses ?. because the view may already be gone.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::moreMenu.isInitialized) {
            outState.putBoolean("isMoreMenuShowing", isMoreMenuShowing)
            moreMenu.setOnDismissListener { }
            moreMenu.dismiss()
            binding?.footerDivider?.visibility = View.GONE
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            // getBoolean gives false when the key was never saved, meaning the menu had not been
            // built.
            this.isMoreMenuShowing = it.getBoolean("isMoreMenuShowing")
        }
    }

    /**
     * Copies the reader parameters field by field into DocumentNavigator.Params and opens the
     * reader through appServices, after the same navigation guard.
     */
    override fun openMagazine(magazineParams: MagazineReaderParams) {
        if (!isNavigationEnabled()) return
        setMoreMenuShowing(false)
        appServices.open(
            this,
            magazineParams.run {
                DocumentNavigator.Params(
                    documentId = id,
                    groupName = groupName,
                    publicationIssueTitle = publicationIssueTitle,
                    documentCover = documentCover,
                    documentFileSize = fileSize,
                    page = page,
                    documentUrl = documentUrl,
                    coverWidth = coverWidth,
                    coverHeight = coverHeight
                )
            }
        )
    }

    override fun setTitleVisibility(isHiddenTitle: Boolean, isTrialMode: Boolean) {
        // Replaces only the hidden entry (id 3) in the popup.
        moreMenuAdapter.updateItem(ToggleItem.createHiddenToggle(3, isHiddenTitle, isTrialMode))
    }

    override fun setReadProgress(progress: Int) {
        // The presenter's integer progress becomes the float the download button expects.
        requireBinding().downloadButton.showProgress(progress.toFloat())
    }

    /**
     * Shows the unsubscribe confirmation built in setupUnsubscribeDialog.
     */
    override fun showPaywall() {
        unsubscribeDialog?.show(requireActivity().supportFragmentManager, "unsubscribePublicationGroupConfirmationDialog")
    }

    /**
     * Shows the hide-group confirmation built in setupHidePublicationGroupDialog.
     */
    override fun showTrialEnded() {
        hidePublicationGroupDialog?.show(requireActivity().supportFragmentManager, "hidePublicationGroupConfirmationDialog")
    }

    override fun showOfflineMessage() {
        Snackbar.make(
            requireBinding().refreshLayout,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_maintenance_view_message)),
            Snackbar.LENGTH_SHORT
        ).apply { showSnackbar(true) }
    }

    /**
     * Formats the email subject with the publication name, and the body with the name, the issue
     * link and a fixed link, then hands them to the activity's email share helper.
     */
    override fun showPublicationLink(publicationName: String, magazineLink: String) {
        val subject = appNavigator.getFormattedString(TranslationNames.getTranslationName(StringKey.magazine_share_link_email_subject), publicationName)
        val text = appNavigator.getFormattedString(TranslationNames.getTranslationName(StringKey.magazine_share_link_email_message), publicationName, magazineLink, "https://www.publisher.example/news/")
        requireActivity().shareLinkByEmail(subject, text, magazineLink)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Goes up only when both the request code and the result code match these fixed values.
        if (requestCode == 133 && resultCode == 367) {
            findNavController().navigateUp()
        }
    }

    override fun showRegister() {
        if (!isNavigationEnabled()) return
        setMoreMenuShowing(false)
        findNavController().navigate(2131427460)
    }

    override fun hideMenu() {
        Snackbar.make(
            requireBinding().refreshLayout,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_unable_to_process)),
            Snackbar.LENGTH_SHORT
        ).apply { showSnackbar(true) }
    }

    /**
     * Opens Google Play's subscription management page in a browser.
     */
    override fun openGooglePlay() {
        val url = "https://play.google.com/store/account/subscriptions"
        requireContext().openInBrowser(url)
    }

    override fun openPublicationGroup(publicationGroupName: String, profileId: Long, publicationGroupId: Long) {
        if (!isNavigationEnabled()) return
        setMoreMenuShowing(false)
        findNavController()
            .navigate(2131427456, DownloadsFragment.newArguments(publicationGroupName, profileId, publicationGroupId))
    }

    /**
     * Shows or hides the download button and its label together, then re-lays the read button,
     * whose gravity depends on that visibility. Showing also resets the button to its download
     * state.
     */
    override fun setActionsEnabled(show: Boolean) {
        requireBinding().downloadButton.isVisible = show
        requireBinding().emptyText?.isVisible = show
        updateReadButtonGravity()
        if (show) {
            requireBinding().downloadButton.showDownload()
        }
    }

    /**
     * This dialog and the one in checkSubscription share the mobileNetworkDialog field and differ
     * only in their message, so opening either replaces the other. Continue runs the presenter's
     * action, and cancel only dismisses.
     */
    override fun confirmAction(continueAction: () -> Unit) {
        mobileNetworkDialog?.dismiss()
        mobileNetworkDialog = AlertDialogFragment.newInstance(
            messageResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.settings_mobile_network_read_alert_message)),
            positiveResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.settings_no_wi_fi_alert_continue)),
            negativeResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.settings_no_wi_fi_alert_cancel)),
            positiveAction = continueAction,
            negativeAction = { mobileNetworkDialog?.dismiss() }
        )
        mobileNetworkDialog?.show(requireActivity().supportFragmentManager, "mobileNetworkDialogTag")
    }

    override fun checkSubscription(continueAction: () -> Unit) {
        mobileNetworkDialog?.dismiss()
        mobileNetworkDialog = AlertDialogFragment.newInstance(
            messageResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.settings_mobile_network_alert_message)),
            positiveResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.settings_no_wi_fi_alert_continue)),
            negativeResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.settings_no_wi_fi_alert_cancel)),
            positiveAction = continueAction,
            negativeAction = { mobileNetworkDialog?.dismiss() }
        )
        mobileNetworkDialog?.show(requireActivity().supportFragmentManager, "mobileNetworkDialogTag")
    }

    /**
     * Same pattern for limited Wi-Fi, held in its own field and replaced each time.
     */
    override fun requireLogin(continueAction: () -> Unit) {
        meteredWiFiDialog?.dismiss()
        meteredWiFiDialog = AlertDialogFragment.newInstance(
            titleResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.settings_limited_wi_fi_alert_title)),
            messageResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.settings_limited_wi_fi_alert_message)),
            positiveResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.settings_no_wi_fi_alert_continue)),
            negativeResId = appNavigator.getString(TranslationNames.getTranslationName(StringKey.settings_no_wi_fi_alert_cancel)),
            positiveAction = continueAction,
            negativeAction = { meteredWiFiDialog?.dismiss() }
        )
        meteredWiFiDialog?.show(requireActivity().supportFragmentManager, "meteredWiFiDialogTag")
    }

    override fun onStop() {
        // Leaving the screen paints the app bar and the status bar with one fixed colour,
        // replacing the header colours.
        appBar.setBackgroundResource(2131099739)
        requireActivity().setStatusBarColorCompat(2131099739)
        super.onStop()
    }

    override fun showReader() {
        // Goes back up the navigation stack, only while this screen's destination is current.
        if (!isNavigationEnabled()) return
        findNavController().navigateUp()
    }

    override fun showPurchase() {
        Snackbar.make(
            requireBinding().refreshLayout,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.unfollowed_toast_message)),
            Snackbar.LENGTH_SHORT
        ).apply { showSnackbar(true) }
    }

    override fun showLoading() {
        Snackbar.make(
            requireBinding().refreshLayout,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_no_data_toast_title)),
            Snackbar.LENGTH_SHORT
        ).apply { showSnackbar(true) }
    }

    override fun hideLoading() {
        Snackbar.make(
            requireBinding().refreshLayout,
            appNavigator.getString(TranslationNames.getTranslationName(StringKey.error_no_connectivity_toast_title)),
            Snackbar.LENGTH_SHORT
        ).apply { showSnackbar(true) }
    }
}
