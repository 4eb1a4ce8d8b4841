/*
 * Shows one document list, chosen by a content link, on a MagazineListView and handles every
 * action taken on it. loadMagazine fetches the first page and loadNextPage appends further pages.
 * For rubric, topic and newspaper sections, rows of hidden publication groups are filtered out.
 * The rows are built as a subtitle header, then rubric and topic chips, then documents. Each Rx
 * request is kept in its own Disposable field, disposed before a replacement starts, added to the
 * lifecycle CompositeDisposable, and delivers on the Android main thread. attachView must run
 * before most actions, because it reads the access mode and user features and then either starts
 * the first load or re-renders the cached list. Follow and hide toggles on publication-group lists
 * call the matching interactor and then refresh the view from the repository's cached follow and
 * hide pairs. Download, favorite and read actions go to helper presenters, which report back
 * through the callback interfaces this class implements.
 */
package magazine.list

import settings.AccessLevel
import app.magazine.download.ActionCallback
import app.magazine.download.FollowCallback
import app.magazine.download.FollowPresenter
import app.magazine.download.GroupCallback
import app.magazine.download.MagazineDocumentDelegate
import app.magazine.download.MagazineDocumentPresenter
import app.magazine.download.MagazineDownloadPresenter
import app.magazine.download.MagazineFavoritePresenter
import app.magazine.download.PublicationGroupDelegate
import app.magazine.download.PublicationGroupPresenter
import analytics.api.ScreenHandler
import analytics.api.ScreenTrackable
import com.fenrivex.AppContainer
import com.fenrivex.model.common.data.ApiMessageError
import com.fenrivex.model.common.data.ConnectivityError
import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.DownloadedDocumentState
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.ErrorCode
import com.fenrivex.model.common.data.FollowedGroupPair
import com.fenrivex.model.common.data.Group
import com.fenrivex.model.common.data.HiddenGroupPair
import com.fenrivex.model.common.data.LimitedEdition
import com.fenrivex.model.common.data.MagazineDocument
import com.fenrivex.model.common.data.MagazineDocumentList
import com.fenrivex.model.common.data.Rubric
import com.fenrivex.model.common.data.Topic
import com.fenrivex.model.common.data.UserFeatures
import com.fenrivex.model.common.data.isCPO
import com.fenrivex.model.common.data.isCandylandBuySubscription
import com.fenrivex.model.common.data.isCandylandConfirmEmail
import com.fenrivex.model.common.data.isCandylandRegister
import com.fenrivex.model.common.data.isEnabled
import com.fenrivex.model.common.data.isPublicationGroupList
import com.fenrivex.model.common.data.showPublicationGroupFeatures
import app.connectivity.ConnectivityMonitor
import app.dto.Section
import app.download.DownloadState
import app.download.isInitialOrIdle
import errors.ErrorMapper
import app.interactor.AccessModeInteractor
import app.interactor.DocumentViewDataMapper
import app.interactor.FollowGroupInteractor
import app.interactor.HideGroupInteractor
import app.interactor.LibrariesLoader
import app.interactor.ConfigLoader
import app.interactor.ReactivateSubscriptionInteractor
import app.interactor.FollowGroupInteractor2
import app.interactor.SubscriptionAccessChecker
import app.interactor.SubscriptionStatusProvider
import app.interactor.UnfollowGroupInteractor
import app.lifecycle.LifecycleChecker
import app.list.EmptyItemViewData
import app.list.HeaderItemViewData
import app.list.ListItem
import app.magazine.repository.ContentLink
import app.magazine.repository.DocumentListsRepository
import app.logging.Logger
import app.tracking.hasHideTitle
import app.tracking.hasUnsubscribe
import app.base.BasePresenter
import analytics.events.ScreenName
import app.util.ActiveMode
import app.util.AppResources
import app.util.ErrorMode
import app.util.LimitedCPOEditionExpiredMode
import app.util.LimitedEditionExpiredMode
import app.util.PaymentReactivationMode
import account.remote.UserRepository
import app.viewdata.ContentItem
import app.viewdata.DocumentListItemViewData
import app.viewdata.toDocumentListItems
import app.search.viewmodel.SearchViewModel
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import magazine.RubricItemViewData
import magazine.TopicItemViewData
import magazinelist.MagazineListView

/**
 * Only link and externalParams must be passed. Every other parameter defaults to an
 * AppContainer.instance member or a new helper presenter, and the three parameters without val are
 * forwarded to BasePresenter.
 */
open class MagazineListPresenter(
    private val link: ContentLink,
    private val externalParams: String?,
    private val getAccessModeInteractor: AccessModeInteractor = AppContainer.instance.getAccessModeInteractor,
    private val listsRepository: DocumentListsRepository = AppContainer.instance.listsRepository,
    private val userRepository: UserRepository = AppContainer.instance.userRepository,
    private val connectivityChecker: ConnectivityMonitor = AppContainer.instance.connectivityChecker,
    private val followInteractor: FollowGroupInteractor2 = AppContainer.instance.followInteractor,
    private val unfollowInteractor: FollowGroupInteractor = AppContainer.instance.unfollowInteractor,
    private val hidePublicationGroupInteractor: HideGroupInteractor = AppContainer.instance.hidePublicatioGroupInteractor,
    private val revealPublicationGroupInteractor: UnfollowGroupInteractor = AppContainer.instance.revealPublicationGroupInteractor,
    private val analytics: ScreenHandler = AppContainer.instance.analytics,
    private val resources: AppResources = AppContainer.instance.resources,
    viewDataRepository: SearchViewModel = AppContainer.instance.viewDataRepository,
    lifecycleChecker: LifecycleChecker = AppContainer.instance.lifecycleChecker,
    moveToForegroundInteractor: ConfigLoader = AppContainer.instance.moveToForegroundInteractor,
    private val getMagazineMenuParamsInteractorSuite: DocumentViewDataMapper = AppContainer.instance.getMagazineMenuParamsInteractorSuite,
    private val loadLightLibrariesInteractor: LibrariesLoader = AppContainer.instance.loadLightLibrariesInteractor,
    private val isSubscriptionExpiredInteractor: SubscriptionAccessChecker = AppContainer.instance.isSubscriptionExpiredInteractor,
    private val onFavoriteClickedInteractor: MagazineFavoritePresenter = MagazineFavoritePresenter(),
    private val onHiddenTitleClickedInteractor: PublicationGroupPresenter = PublicationGroupPresenter(),
    private val onReadClickedInteractor: MagazineDocumentPresenter = MagazineDocumentPresenter(),
    private val onHandleDownloadInteractorSuite: MagazineDownloadPresenter = MagazineDownloadPresenter(),
    private val onFollowClickedInteractor: FollowPresenter = FollowPresenter(),
    private val reactivateWebSubscriptionInteractor: ReactivateSubscriptionInteractor = AppContainer.instance.reactivateWebSubscriptionInteractor,
    private val getSubscriptionStateInteractor: SubscriptionStatusProvider = AppContainer.instance.getSubscriptionStateInteractor
) : BasePresenter<MagazineListView>(viewDataRepository, lifecycleChecker, moveToForegroundInteractor),
    FollowCallback,
    ConnectivityMonitor.ConnectivityListener,
    ScreenTrackable,
    ActionCallback,
    PublicationGroupDelegate,
    MagazineDocumentDelegate,
    GroupCallback {
    // Set in attachView. isFollowDisabled reads it, so calling that before the first attach throws
    // UninitializedPropertyAccessException.
    private lateinit var userFeatures: UserFeatures
    // Remembers the last loading state even while no view is attached, so attachView can restore
    // the spinner on a newly attached view.
    private var loadingShown: Boolean = false

    // region DISPOSABLES
    private var followRequest: Disposable? = null
    // Holds the current first-page or next-page load. attachView starts a load when this is null,
    // and onActionRequired handles a pending action immediately only when this reports disposed.
    private var listRequest: Disposable? = null
    // Holds the follow or unfollow toggle started by unfollowGroup.
    private var unfollowRequest: Disposable? = null
    // Holds the hide or reveal toggle started by unhideGroup.
    private var hideRequest: Disposable? = null
    // Holds the web subscription reactivation started by observeConnectivity.
    private var observeRequest: Disposable? = null
    // endregion

    // region MAGAZINE LISTS
    private lateinit var magazineDocumentList: MagazineDocumentList
    // A mutable copy of the document rows shown. onMoreItemsLoaded appends each new page here, so
    // that a re-attached view can be re-rendered with every page loaded so far.
    private lateinit var magazineDocumentListItemsViewData: MutableList<DocumentListItemViewData>
    // The label of the last loaded page, used as the URL of the next page; null marks the end of
    // the list and makes loadNextPage do nothing.
    private var nextLink: String? = null
    // Set when a connectivity error arrives before any list has loaded, so that
    // onConnectivityChanged reloads once the device is connected again. Every load clears it when
    // it starts.
    private var hasPendingReload = false
    // endregion

    // region STATE
    // Hint flags read from the external params; cleared once the matching action was used
    private var followedOnLoad: Boolean = externalParams.hasHideTitle()
    // followedOnLoad drives showHiddenHint and is cleared by unhideGroup. hiddenOnLoad drives
    // showFollowTip and is cleared by clearReloadFlag and unfollowGroup.
    private var hiddenOnLoad: Boolean = externalParams.hasUnsubscribe()
    // Written by onActionRequired and consumed by handleActionRequired, which nulls it before
    // acting so the same action is handled at most once.
    private var pendingActionRequired: String? = null
    // endregion

    // region TRACKING
    private val stateTracker = ScreenName.DocumentListScreen
    // endregion

    private var accessMode: AccessLevel = AccessLevel.TRIAL_ACCESS

    // The ScreenTrackable members return the analytics handler, the fixed document-list screen
    // name and the base presenter's disposables.
    override val handler: ScreenHandler
        get() = analytics

    override val screen: ScreenName
        get() = stateTracker

    // This is the same CompositeDisposable as disposables, so clearRequests disposes every request
    // added through addTo.
    override val lifecycle: CompositeDisposable
        get() = disposables

    // As a getter, this builds a new Completable on each read. For rubric, topic and newspaper
    // sections it loads libraries for the current accessMode before loadMagazine fetches the list;
    // for all other sections it completes at once.
    private val accessSource: Completable
        get() = when {
            isRubricOrTopicType() -> loadLightLibrariesInteractor.loadLibraries(accessMode)
            else -> Completable.complete()
        }

    // Asks the interactor on every read and is independent of accessMode.isTrial; onContentClicked
    // relies on this value.
    val isTrialAccess: Boolean
        get() = isSubscriptionExpiredInteractor.blockedByNoSubscription()

    // A canceled non-iOS payment shows the empty state; every other case shows the empty message.
    private fun showSubscriptionRequired() {
        if (getSubscriptionStateInteractor.getSubscriptionInfo().isCanceledNonIosPayment) {
            view?.showEmptyState()
        } else {
            view?.showEmptyMessage()
        }
    }

    // Keeps the view's spinner and loadingShown in step. The flag is updated even when no view is
    // attached.
    private fun setLoading(isLoading: Boolean) {
        view?.setLoading(isLoading)
        loadingShown = isLoading
    }

    // The view receives the list only when the user's document features allow publication-group
    // features.
    private fun showPublicationGroupActions(documents: MagazineDocumentList) {
        if (userRepository.userFeatures.documentFeatures.showPublicationGroupFeatures()) {
            view?.onPublicationGroupLoaded(documents, accessMode.isTrial)
        }
    }

    // Called only for rubric lists, through showGroupActions, and only when sharing is enabled for
    // the user.
    private fun showShareAction(documents: MagazineDocumentList) {
        if (userRepository.userFeatures.documentFeatures.documentShare) {
            view?.onDocumentListLoaded(documents, accessMode.isTrial)
        }
    }

    // The unsubscribe dialog appears only for a publication-group list that is explicitly
    // followed, where a null isFollowing does not count, and only while hiddenOnLoad is still set.
    private fun showFollowTip(documents: MagazineDocumentList) {
        if (documents.isPublicationGroupList() &&
            documents.isFollowing == true &&
            hiddenOnLoad
        ) {
            view?.showUnsubscribeDialog()
        }
    }

    // Copies the repository's cached follow flag onto the loaded list. When no pair is cached, the
    // list keeps the value it came with. magazineDocumentList must already be initialized; every
    // caller guarantees this.
    private fun syncFollowState() {
        if (magazineDocumentList.isPublicationGroupList() && userRepository.userFeatures.documentFeatures.documentFollow) {
            val followedGroupPair = listsRepository.findFollowedGroup(magazineDocumentList.id) ?: return
            magazineDocumentList.isFollowing = followedGroupPair.isFollowing
        }
    }

    // Turns documents into rows tagged with listId and then drops rows of hidden groups. It runs
    // inside map before observeOn, so it executes on the thread the repository emits on.
    private fun filterHiddenItems(documents: List<MagazineDocument>, listId: Long): List<DocumentListItemViewData> {
        val data = documents.toDocumentListItems(listId).filterFollowedItems()
        return data
    }

    // The counterpart of syncFollowState for the hidden flag, gated by the hide feature instead of
    // the follow feature.
    private fun syncHiddenState() {
        if (magazineDocumentList.isPublicationGroupList() && userRepository.userFeatures.documentFeatures.documentHide) {
            val hiddenGroupPair = listsRepository.findHiddenGroup(magazineDocumentList.id) ?: return
            magazineDocumentList.isHidden = hiddenGroupPair.isHiddenTitle
        }
    }

    // The checks run in order and the first match wins. The canceled non-iOS case requires
    // paymentMethod to be non-null, because !! throws otherwise. Subscription states without a
    // paid plan, and canceled ones, show ErrorMode; all other states change nothing.
    private fun showAuthState() {
        val state = getSubscriptionStateInteractor.getSubscriptionInfo()
        when {
            state.isCanceledNonIosPayment -> view?.showAccessMode(
                PaymentReactivationMode(state.paymentMethod!!)
            )

            state.type.isWithoutPaidPlan -> view?.showAccessMode(ErrorMode)
            state.type.isCanceled -> view?.showAccessMode(ErrorMode)
        }
    }

    // The pending value is read and cleared before branching, so a null value or an unmatched
    // action leaves the view unchanged and is not retried later.
    private fun handleActionRequired() {
        val actionRequired = pendingActionRequired
        pendingActionRequired = null
        when {
            actionRequired.isCandylandConfirmEmail() -> view?.showAccessMode(ActiveMode)
            actionRequired.isCandylandRegister() -> view?.showTrialPrompt()
            actionRequired.isCandylandBuySubscription() -> view?.showAccessMode(ErrorMode)
        }
    }

    // A trial user sees the trial prompt; anyone else starts the hide or reveal toggle through
    // unhideGroup.
    private fun handleAccessCheck() {
        when {
            accessMode.isTrial -> view?.showTrialPrompt()
            else -> unhideGroup()
        }
    }

    // Drops items whose publication group is hidden
    private fun List<DocumentListItemViewData>.filterFollowedItems(): List<DocumentListItemViewData> =
        when {
            // The hidden title ids are read from the repository on every call, so a group hidden
            // since the last page also drops out of later pages.
            isRubricOrTopicType() -> {
                val hiddenGroupIds = listsRepository.getHiddenTitleIds()
                filterNot {
                    hiddenGroupIds.contains(it.publicationGroupId)
                }
            }

            else -> this
        }

    // Handles API errors raised by actions, through onError2. Limited-edition codes are not
    // matched here and fall through to the generic toast, unlike in handleApiErrorOnLoad.
    private fun handleApiError(error: ApiMessageError) =
        when (error.code) {
            ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> {
                showMaintenanceState()
            }

            ErrorCode.NO_SELECTED_SUBSCRIPTION_PLAN.value,
            ErrorCode.NO_ACTIVE_SUBSCRIPTION.value -> {
                showSubscriptionRequired()
            }

            ErrorCode.WEB_NO_ACTIVE_SUBSCRIPTION.value -> {
                view?.showEmptyState()
            }

            ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value -> {
                view?.showSubscriptionError()
            }

            ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value -> {
                view?.showSubscriptionError()
            }

            else -> {
                view?.showUnableToProcessToast()
            }
        }

    // Handles API errors raised by list loads, through onError. A guest limited-edition error
    // opens help, the publisher-free and SOI variants close the screen, and unknown codes go to
    // showErrorState.
    private fun handleApiErrorOnLoad(error: ApiMessageError) =
        when (error.code) {
            ErrorCode.SERVER_IS_ON_MAINTENANCE.value -> {
                showMaintenanceState()
            }

            ErrorCode.NO_SELECTED_SUBSCRIPTION_PLAN.value,
            ErrorCode.NO_ACTIVE_SUBSCRIPTION.value -> {
                showSubscriptionRequired()
            }

            ErrorCode.EXTERNAL_MOBILE_LOGIN_ERROR.value -> {
                view?.showSubscriptionError()
            }

            ErrorCode.EXTERNAL_USER_BLOCKED_ERROR.value -> {
                view?.showSubscriptionError()
            }

            ErrorCode.WEB_NO_ACTIVE_SUBSCRIPTION.value -> {
                view?.showEmptyState()
            }

            ErrorCode.LIMITED_EDITION_MC_GUEST_USER.value -> {
                view?.showHelp()
            }

            ErrorCode.LIMITED_EDITION_MC_PUBLISHER_FREE_USER.value,
            ErrorCode.LIMITED_EDITION_MC_SOI_USER.value -> {
                view?.closeScreen()
            }

            else -> {
                showErrorState()
            }
        }

    private fun handleConnectivityError() {
        showEmptyOrContent()
    }

    // With no list loaded yet, this shows the generic error and marks a reload as pending for
    // onConnectivityChanged. With a list already loaded, the content stays and only the
    // no-connection notice is shown.
    private fun showEmptyOrContent() {
        when {
            !::magazineDocumentList.isInitialized -> {
                view?.showGenericError()
                hasPendingReload = true
            }

            else -> {
                view?.showNoConnection()
            }
        }
    }

    // Does nothing without a view. Otherwise it registers download observation for the document
    // and then pushes menu action items built from the same row.
    private fun openDocument(magazineViewData: DocumentListItemViewData) {
        val view = view ?: return
        onHandleDownloadInteractorSuite.observeIfDownloadable(
            documentId = magazineViewData.id,
            delegate = this,
            viewDelegate = view
        )
        val documentItemState = getMagazineMenuParamsInteractorSuite.buildDocumentItemState(magazineViewData)
        view.updateActionItems(documentItemState)
    }

    // The title falls back to the name only when the title is empty. As an example, a RUBRICS list
    // with a subtitle, two rubrics, no topics and no documents yields the rows Header, RubricItem
    // and EmptyItem.
    private fun showListHeader(magazineList: MagazineDocumentList, magazineDocuments: List<DocumentListItemViewData>) {
        val title = when {
            magazineList.title.isNotEmpty() -> magazineList.title
            else -> magazineList.name
        }
        view?.setTitle(title)
        val subtitle = magazineList.subtitle
        val rubrics = magazineList.rubrics
        val topics = magazineList.topics
        val list = mutableListOf<ListItem>()
        list.addSubtitleItem(subtitle)
        list.addListTypeItems(rubrics, topics, link.type)
        list.addDocumentItems(magazineDocuments)
        view?.showItems(list)
    }

    // Chips are added only for RUBRICS and TOPICS. NEWSPAPERS lists are filtered like these
    // sections but get no chips.
    private fun MutableList<ListItem>.addListTypeItems(
        rubrics: List<Rubric>,
        topics: List<Topic>,
        listType: Section?
    ) {
        if (listType == Section.RUBRICS || listType == Section.TOPICS) {
            addRubricItems(rubrics)
            addTopicItems(topics)
        }
    }

    // A publication-group list takes precedence over the rubric check. Sections that match neither
    // branch get no group actions.
    private fun showGroupActions(documents: MagazineDocumentList) {
        when {
            documents.isPublicationGroupList() -> {
                showPublicationGroupActions(documents)
            }

            link.type == Section.RUBRICS -> {
                showShareAction(documents)
            }
        }
    }

    private fun showFollowState(isFollowed: Boolean) {
        when {
            isFollowed -> view?.showSuccessToast()
            else -> view?.showUnfollowedToast()
        }
    }

    private fun hasNoNextLink(): Boolean = nextLink == null

    // With no list loaded this shows a full-screen error; with a list loaded it shows a toast and
    // keeps the content.
    private fun showErrorState() {
        when {
            !::magazineDocumentList.isInitialized -> {
                view?.showUnknownError()
            }

            else -> {
                view?.showNoDataToast()
            }
        }
    }

    // Decides both whether accessSource loads libraries and whether rows of hidden groups are
    // filtered out.
    private fun isRubricOrTopicType(): Boolean =
        link.type.let { type ->
            type == Section.RUBRICS || type == Section.TOPICS || type == Section.NEWSPAPERS
        }

    private fun showHiddenState(isHiddenTitle: Boolean) {
        when {
            isHiddenTitle -> view?.showKioskHideToast()
            else -> view?.showKioskRevealToast()
        }
    }

    // The hide dialog appears only when isHidden is exactly false, not null, and followedOnLoad is
    // still set.
    private fun showHiddenHint(documents: MagazineDocumentList) {
        if (documents.isPublicationGroupList() &&
            documents.isHidden == false &&
            followedOnLoad
        ) {
            view?.showHideCurrentGroupDialog()
        }
    }

    // With no list loaded this shows a full-screen server error; with a list loaded it shows a
    // maintenance toast instead.
    private fun showMaintenanceState() {
        when {
            !::magazineDocumentList.isInitialized -> view?.showServerError()
            else -> view?.showMaintenanceToast()
        }
    }

    // Without a next link this does nothing. Otherwise it disposes any in-flight load, including a
    // first-page load, before fetching. Unlike loadMagazine, it does not run accessSource first.
    // Errors take the same onListError path as the first load.
    fun loadNextPage() {
        val nextPageLink = nextLink ?: return
        setLoading(true)
        hasPendingReload = false
        listRequest?.dispose()
        val nextPageApiLink = ContentLink.fromUrl(nextPageLink)
        val nextPageSource = listsRepository.getDocumentByLink(nextPageApiLink)
            .map { documentList ->
                val title = documentList.label
                val list = documentList.value
                // The label becomes the next link; the rows are filtered in the same way as on the
                // first load.
                title to filterHiddenItems(list.items, list.id)
            }.observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { (title, _) ->
                onNextLinkLoaded(title)
            }
        // doOnSuccess updates nextLink and the end-of-list marker before onMoreItemsLoaded appends
        // the rows.
        listRequest = (
            nextPageSource.subscribeBy(
                { onListError(ErrorMapper.map(it)) },
                { (_, content) ->
                    onMoreItemsLoaded(content)
                }
            )
        ).addTo(lifecycle)
    }

    override fun onFirstAttach() {
        super.onFirstAttach()
        openScreen()
    }

    fun openDocumentById(documentId: String) {
        onHandleDownloadInteractorSuite.cancelDownload(
            documentId = documentId,
            delegate = this
        )
    }

    fun cancelDownload(documentId: String) {
        onHandleDownloadInteractorSuite.rejectCancel(documentId)
    }

    // Clears the action in viewDataRepository and stores it. If listRequest is still running, or
    // is null, the action is not handled here; it waits for loadMagazine's success path, which
    // calls handleActionRequired.
    override fun onActionRequired(actionRequired: String) {
        viewDataRepository.clearRequiredAction()
        pendingActionRequired = actionRequired
        when {
            listRequest?.isDisposed == true -> handleActionRequired()
        }
    }

    // Clearing hiddenOnLoad stops showFollowTip from showing the unsubscribe dialog on later
    // loads.
    fun clearReloadFlag() {
        hiddenOnLoad = false
    }

    // The branches are checked in order and the first match wins. A trial access mode shows the
    // trial prompt, a missing download record fetches the document, and an expired record shows
    // its title. An Error state retries after an access check, and a Completed state opens the
    // group. Any other state does nothing.
    fun onDownloadClicked(magazineId: String, downloadedDocument: DownloadedDocument?) {
        val view = view ?: return
        val downloadState = downloadedDocument?.fileMetaData?.downloadProgress?.state

        when {
            isDownloadInProgress() -> view.showTrialPrompt()

            downloadedDocument == null -> onHandleDownloadInteractorSuite.fetchMagazineDocument(
                magazineId = magazineId,
                delegate = this,
                viewDelegate = view
            )

            downloadState.isInitialOrIdle() -> {
                onHandleDownloadInteractorSuite.dismissDocument(
                    downloadedDocument = downloadedDocument,
                    viewDelegate = view,
                )
            }

            downloadedDocument.state == DownloadedDocumentState.EXPIRED -> {
                onHandleDownloadInteractorSuite.showDocumentTitle(
                    downloadedDocument = downloadedDocument,
                    viewDalegate = view,
                )
            }

            downloadState is DownloadState.Error -> {
                onHandleDownloadInteractorSuite.checkAccessAndRetry(
                    downloadedDocument = downloadedDocument,
                    delegate = this,
                    viewDelegate = view,
                )
            }

            downloadState is DownloadState.Completed -> {
                onHandleDownloadInteractorSuite.openGroup(
                    documentId = downloadedDocument.id,
                    viewDelegate = view
                )
            }
        }
    }

    fun onDocumentDeleted(documentId: String) {
        onHandleDownloadInteractorSuite.onDocumentSelected(documentId)
    }

    fun onDocumentOpened(documentId: String) {
        onHandleDownloadInteractorSuite.removeDocument(
            documentId = documentId,
            delegate = this
        )
    }

    fun onDocumentPreview(documentId: String) {
        val view = view ?: return
        onHandleDownloadInteractorSuite.retryDownloadById(
            documentId = documentId,
            delegate = this,
            viewDelegate = view
        )
    }

    // Does nothing without a view. Otherwise the favorite helper receives this presenter as its
    // callback and the view as its UI delegate.
    fun onAddToGroup(magazineId: String, publicationGroupId: Long) {
        val view = view ?: return
        onFavoriteClickedInteractor.onFavoriteClicked(
            magazineId,
            publicationGroupId,
            this,
            view
        )
    }

    fun onGroupFavorite(publicationGroupId: Long) {
        val view = view ?: return
        onFollowClickedInteractor.onFollowClicked(publicationGroupId, this, view)
    }

    // A trial user sees the trial prompt; anyone else toggles the follow state through
    // unfollowGroup.
    fun onReadClicked() {
        when {
            accessMode.isTrial -> view?.showTrialPrompt()
            else -> unfollowGroup()
        }
    }

    fun onHiddenTitleClicked(publicationGroupId: Long) {
        val view = view ?: return
        onHiddenTitleClickedInteractor.checkAccess(
            publicationGroupId,
            this,
            view
        )
    }

    fun onHideRevealAction() {
        when {
            accessMode.isTrial -> view?.showTrialPrompt()
            else -> view?.showHideCurrentGroupDialog()
        }
    }

    // true goes through handleAccessCheck, which shows the trial prompt or toggles hiding. false
    // goes through onHideRevealAction, which shows the trial prompt or the hide dialog.
    fun onHiddenToggled(isHiddenTitle: Boolean) {
        when {
            isHiddenTitle -> {
                handleAccessCheck()
            }

            else -> onHideRevealAction()
        }
    }

    // Bound content for a user who is not on trial opens only when it is a document row, but
    // onContentRendered is reported for any bound content. Trial access shows the auth state
    // instead. Unbound content for a user who is not on trial does nothing.
    fun onContentClicked(content: ContentItem) {
        when {
            view?.isContentBound(content) == true && !isTrialAccess -> {
                when (content) {
                    is DocumentListItemViewData -> {
                        openDocument(content)
                    }
                    else -> {}
                }
                view?.onContentRendered(content)
            }

            isTrialAccess -> showAuthState()
        }
    }

    // Once a CompositeDisposable is disposed, anything added to it later is disposed at once, so
    // requests started after this call will not deliver.
    fun clearRequests() {
        lifecycle.dispose()
    }

    // An "android" payment method opens Google Play and "ios" does nothing. Any other value,
    // including null, reactivates the web subscription through observeConnectivity.
    fun onPlatformCheck() {
        val paymentMethod = getSubscriptionStateInteractor.getSubscriptionInfo().paymentMethod
        when (paymentMethod) {
            "android" -> view?.openGooglePlay()
            "ios" -> {
                // no UI action here
            }
            else -> observeConnectivity()
        }
    }

    // Reads the userFeatures captured at the last attachView, not the repository's current
    // features.
    val isFollowDisabled: Boolean
        get() = when {
            userFeatures.documentFeatures.documentFollow -> false
            else -> true
        }

    // Disposes the previous read request and sets the spinner on the view directly, so
    // loadingShown stays unchanged. The helper returns the Disposable that is kept in
    // followRequest.
    fun onFollowClicked(magazineId: String) {
        val view = view ?: return
        followRequest?.dispose()
        view.setLoading(true)
        followRequest = onReadClickedInteractor.loadMagazine(
            magazineId = magazineId,
            delegate = this,
            viewDelegate = view
        )
    }

    // Sharing requires a loaded list and the share feature. The title falls back to the name when
    // it is blank, whereas showListHeader checks for empty. As an example, a title of "  " is
    // shown in the header, but the name is shared.
    fun onShareClicked() {
        val canShare = userRepository.userFeatures.documentFeatures.documentShare
        when {
            ::magazineDocumentList.isInitialized && canShare -> {
                val documents = magazineDocumentList
                val title = when {
                    documents.title.isBlank() -> documents.name
                    else -> documents.title
                }
                view?.sharePublicationGroup(title, documents.shareLink)
            }
        }
    }

    // Handles errors from follow and hide actions, and leaves the loading state unchanged.
    override fun onError2(error: Error) {
        when (error) {
            is ApiMessageError -> {
                handleApiError(error)
            }

            is ConnectivityError -> {
                handleConnectivityError()
            }

            else -> view?.showUnableToProcessToast()
        }
    }

    // Handles list-load errors and always turns the loading state off afterwards, whichever branch
    // ran.
    override fun onError(error: Error) {
        when (error) {
            is ApiMessageError -> {
                handleApiErrorOnLoad(error)
            }

            is ConnectivityError -> {
                handleConnectivityError()
            }

            else -> showErrorState()
        }
        setLoading(false)
    }

    // A CPO limited edition shows the CPO expired mode with its URLs. A non-CPO edition, and any
    // value that is not a LimitedEdition such as null, shows the plain expired mode with the group
    // name.
    override fun onGroupLoaded(group: Group) {
        val mode = when (val edition = group.limitedEdition) {
            is LimitedEdition -> {
                when {
                    edition.isCPO ->
                        LimitedCPOEditionExpiredMode(
                            externalUrl = edition.externalUrl,
                            internalTrackingUrl = edition.internalTrackingUrl,
                            groupName = group.name
                        )

                    else -> LimitedEditionExpiredMode(group.name)
                }
            }
            else -> LimitedEditionExpiredMode(group.name)
        }
        view?.showAccessMode(mode)
    }

    override fun onFollowed() {
        view?.onIconStateUpdated()
        view?.showSuccessToast()
    }

    override fun onUnfollowed() {
        view?.onIconStateUpdated()
        view?.showUnfollowedToast()
    }

    // Removes the group's rows from the view only; magazineDocumentListItemsViewData is left
    // unchanged.
    override fun onGroupHidden(publicationGroupId: Long) {
        view?.onIconStateUpdated()
        view?.removeGroupItems(publicationGroupId)
        view?.showKioskHideToast()
    }

    override fun onGroupRevealed() {
        view?.onIconStateUpdated()
        view?.showKioskRevealToast()
    }

    // The access mode and user features are refreshed on every attach, and the spinner and
    // end-of-list marker are restored before branching. The first attach, or an attach before any
    // list has loaded, starts a load. Otherwise, under full access, the cached follow and hide
    // pairs are copied onto the list before the header and actions are re-rendered.
    override fun attachView(view: MagazineListView) {
        super.attachView(view)
        connectivityChecker.addListener(this)
        accessMode = getAccessModeInteractor.getAccessMode()
        userFeatures = userRepository.userFeatures
        setLoading(loadingShown)
        view.setEndOfList(hasNoNextLink())
        when {
            listRequest == null || !::magazineDocumentList.isInitialized -> loadMagazine(link)
            else -> {
                if (accessMode == AccessLevel.FULL_ACCESS) {
                    syncFollowState()
                    syncHiddenState()
                }
                showGroupActions(magazineDocumentList)
                showListHeader(magazineDocumentList, magazineDocumentListItemsViewData)
            }
        }
    }

    // Clears the download helper and stops connectivity callbacks for this presenter.
    override fun detachView() {
        super.detachView()
        onHandleDownloadInteractorSuite.clear()
        connectivityChecker.removeListener(this)
    }

    // Sets the spinner, clears the pending reload flag and disposes any in-flight load. It runs
    // accessSource and then fetches the list. The label becomes the next link. After onListLoaded,
    // a pending required action is handled once.
    fun loadMagazine(link: ContentLink) {
        setLoading(true)
        hasPendingReload = false
        listRequest?.dispose()
        val documentListSource = accessSource.andThen(listsRepository.getDocumentByLink(link))
            .map { documentList ->
                val title = documentList.label
                val list = documentList.value
                Triple(title, list, filterHiddenItems(list.items, list.id))
            }.observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { (title, _, _) ->
                onNextLinkLoaded(title)
            }
        listRequest = (
            documentListSource.subscribeBy(
                { onListError(ErrorMapper.map(it)) },
                { (_, magazineContent, contentViewData) ->
                    onListLoaded(magazineContent, contentViewData)
                    handleActionRequired()
                }
            )
        ).addTo(lifecycle)
    }

    // Reloads only after a connectivity error that occurred before any list had loaded; every
    // other change is ignored.
    override fun onConnectivityChanged(isConnected: Boolean) {
        when {
            isConnected && hasPendingReload -> loadMagazine(link)
            else -> {
                // do nothing
            }
        }
    }

    // Caches the list and its rows and renders them. Only under full access with publication-group
    // features does it write the follow and hide pairs to the repository and show the hint
    // dialogs. Group actions are shown in every case.
    private fun onListLoaded(
        documentList: MagazineDocumentList,
        documentListItemViewData: List<DocumentListItemViewData>
    ) {
        Logger.info("Document list loaded successfully!")
        magazineDocumentList = documentList
        magazineDocumentListItemsViewData = documentListItemViewData.toMutableList()
        setLoading(false)
        showListHeader(documentList, documentListItemViewData)
        if (accessMode == AccessLevel.FULL_ACCESS &&
            userRepository.userFeatures.documentFeatures.showPublicationGroupFeatures()
        ) {
            saveFollowState(documentList)
            saveHiddenState(documentList)
            showHiddenHint(documentList)
            showFollowTip(documentList)
        }
        showGroupActions(documentList)
    }

    private fun MutableList<ListItem>.addSubtitleItem(subtitle: String?) {
        when {
            subtitle != null -> add(HeaderItemViewData(subtitle))
        }
    }

    private fun MutableList<ListItem>.addRubricItems(rubrics: List<Rubric>) {
        when {
            rubrics.isNotEmpty() -> add(RubricItemViewData(rubrics))
        }
    }

    private fun MutableList<ListItem>.addTopicItems(topics: List<Topic>) {
        when {
            topics.isNotEmpty() -> add(TopicItemViewData(topics))
        }
    }

    private fun MutableList<ListItem>.addDocumentItems(magazineDocuments: List<DocumentListItemViewData>) {
        when {
            magazineDocuments.isNotEmpty() -> addAll(magazineDocuments)
            else -> add(EmptyItemViewData.forEmptyDocumentList(resources))
        }
    }

    // nextLink has already been updated in doOnSuccess by the time this appends the rows to the
    // cache and the view.
    private fun onMoreItemsLoaded(documentList: List<DocumentListItemViewData>) {
        setLoading(false)
        magazineDocumentListItemsViewData.addAll(documentList)
        view?.appendDocuments(documentList)
    }

    private fun onNextLinkLoaded(nextLink: String?) {
        this.nextLink = nextLink
        view?.setEndOfList(hasNoNextLink())
    }

    // Logs the error and then takes the same path as any load error, including turning the loading
    // state off.
    private fun onListError(error: Error) {
        Logger.error("Magazine list fetching is failed with error: $error")
        onError(error)
    }

    // Used only for reactivation errors. For an API error it shows the server's message text
    // directly, without mapping the error code.
    private fun handleListError(error: Error) {
        when (error) {
            is ApiMessageError -> {
                view?.showErrorMessage(error.message)
            }

            is ConnectivityError -> {
                handleConnectivityError()
            }

            else -> {
                view?.showUnableToProcessToast()
            }
        }
    }

    // Writes a pair only for publication-group lists, storing a null isFollowing as false.
    private fun saveFollowState(documents: MagazineDocumentList) {
        when {
            documents.isPublicationGroupList() -> {
                listsRepository.followGroup(
                    FollowedGroupPair(
                        documents.id,
                        documents.isFollowing ?: false
                    )
                )
            }
        }
    }

    // Writes a pair only for publication-group lists, storing a null isHidden as false.
    private fun saveHiddenState(documents: MagazineDocumentList) {
        when {
            documents.isPublicationGroupList() -> {
                listsRepository.hideGroup(
                    HiddenGroupPair(
                        documents.id,
                        documents.isHidden ?: false
                    )
                )
            }
        }
    }

    // Resets the view to isFollowed, the state before the toggle, and then reports the error
    // through onError2.
    private fun handleFollowError(error: Error, isFollowed: Boolean) {
        Logger.error("Follow / Unfollow action is failed with error: $error")
        view?.updateFollowState(
            isFollowed,
            magazineDocumentList.isEnabled(),
            accessMode.isTrial
        )
        onError2(error)
    }

    // isFollowed is the state before the toggle, so the view receives the opposite. As an example,
    // true leads to the view showing not followed and the unfollowed toast appearing.
    private fun onFollowSuccess(isFollowed: Boolean) {
        view?.updateFollowState(
            isFollowed = !isFollowed,
            isGroupEnabled = magazineDocumentList.isEnabled(),
            isTrialAccess = accessMode.isTrial
        )
        showFollowState(!isFollowed)
        syncFollowState()
    }

    // Resets the view to the hidden state before the toggle and then reports the error through
    // onError2.
    private fun handleHideError(error: Error, isHiddenTitle: Boolean) {
        Logger.error("Hide / Reveal publication group action is failed with error: $error")
        view?.updateHiddenState(isHiddenTitle, accessMode.isTrial)
        onError2(error)
    }

    // isHiddenTitle is the state before the toggle. Both cached pairs are then re-read, and the
    // follow control is refreshed with a null isFollowing shown as false.
    private fun onHideSuccess(isHiddenTitle: Boolean) {
        view?.updateHiddenState(!isHiddenTitle, accessMode.isTrial)
        showHiddenState(!isHiddenTitle)
        syncHiddenState()
        syncFollowState()
        view?.updateFollowState(
            isFollowed = magazineDocumentList.isFollowing ?: false,
            isGroupEnabled = magazineDocumentList.isEnabled(),
            isTrialAccess = accessMode.isTrial
        )
    }

    // Reactivates the web subscription and reloads the list on success; errors go to
    // handleListError.
    private fun observeConnectivity() {
        observeRequest?.dispose()
        val reactivation = reactivateWebSubscriptionInteractor.reactivateSubscription()
            .observeOn(AndroidSchedulers.mainThread())
        observeRequest = (
            reactivation.subscribeBy(
                { handleListError(ErrorMapper.map(it)) },
                { loadMagazine(link) }
            )
        ).addTo(lifecycle)
    }

    // Chooses the interactor by the current state: a followed group goes to unfollowInteractor and
    // an unfollowed one to followInteractor, both called through followGroup.
    private fun getFollowCompletable(isFollowed: Boolean, groupId: Long, profileId: Long): Completable =
        when {
            isFollowed -> unfollowInteractor.followGroup(groupId, profileId)
            else -> followInteractor.followGroup(groupId, profileId)
        }

    // A hidden group goes to the reveal interactor and a visible one goes to the hide interactor.
    private fun getHideCompletable(isHiddenTitle: Boolean, groupId: Long, profileId: Long): Completable =
        when {
            isHiddenTitle -> revealPublicationGroupInteractor.unfollowGroup(groupId, profileId)
            else -> hidePublicationGroupInteractor.hideGroup(groupId, profileId)
        }

    // onDownloadClicked checks this first, and it returns accessMode.isTrial.
    fun isDownloadInProgress(): Boolean = accessMode.isTrial

    // Returns false when the repository has no cached pair for the group.
    fun isGroupFollowed(publicationGroupId: Long): Boolean =
        listsRepository.findFollowedGroup(publicationGroupId)?.isFollowing ?: false

    // Returns false when the repository has no cached pair for the group.
    fun isGroupHidden(publicationGroupId: Long): Boolean =
        listsRepository.findHiddenGroup(publicationGroupId)?.isHiddenTitle ?: false

    // Clears hiddenOnLoad even when no request is sent. A toggle is sent only when the list is
    // loaded, following is enabled, the list is a publication group and isFollowing is not null.
    fun unfollowGroup() {
        hiddenOnLoad = false
        unfollowRequest?.dispose()
        // Read behind the isInitialized check, because accessing magazineDocumentList before the
        // first load throws.
        val isFollowed = if (::magazineDocumentList.isInitialized) magazineDocumentList.isFollowing else null
        val canFollow = userRepository.userFeatures.documentFeatures.documentFollow
        when {
            ::magazineDocumentList.isInitialized && canFollow -> {
                val isPublicationGroup = magazineDocumentList.isPublicationGroupList()
                when {
                    // The null check smart-casts isFollowed to Boolean for getFollowCompletable
                    // and the callbacks.
                    isPublicationGroup && isFollowed != null -> {
                        val followCompletable = getFollowCompletable(
                            isFollowed,
                            magazineDocumentList.id,
                            userRepository.currentProfile.id
                        ).observeOn(AndroidSchedulers.mainThread())
                        unfollowRequest = (
                            followCompletable.subscribeBy(
                                { handleFollowError(ErrorMapper.map(it), isFollowed) },
                                { onFollowSuccess(isFollowed) }
                            )
                        ).addTo(lifecycle)
                    }
                }
            }
        }
    }

    // Clears followedOnLoad even when no request is sent. A toggle is sent only when the list is
    // loaded, hiding is enabled, the list is a publication group and isHidden is not null.
    fun unhideGroup() {
        followedOnLoad = false
        hideRequest?.dispose()
        val isHidden = if (::magazineDocumentList.isInitialized) magazineDocumentList.isHidden else null
        val canHide = userRepository.userFeatures.documentFeatures.documentHide
        when {
            ::magazineDocumentList.isInitialized && canHide -> {
                val isPublicationGroup = magazineDocumentList.isPublicationGroupList()
                when {
                    isPublicationGroup && isHidden != null -> {
                        val hideCompletable = getHideCompletable(
                            isHidden,
                            magazineDocumentList.id,
                            userRepository.currentProfile.id
                        ).observeOn(AndroidSchedulers.mainThread())
                        hideRequest = (
                            hideCompletable.subscribeBy(
                                { handleHideError(ErrorMapper.map(it), isHidden) },
                                { onHideSuccess(isHidden) }
                            )
                        ).addTo(lifecycle)
                    }
                }
            }
        }
    }

    // The hidden-title helper receives this presenter as its callback, which reports back through
    // onGroupHidden or onGroupRevealed.
    fun hideGroup(publicationGroupId: Long) {
        onHiddenTitleClickedInteractor.hideGroup(
            publicationGroupId,
            this
        )
    }
}
