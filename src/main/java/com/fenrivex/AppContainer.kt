/*
 * Builds and holds the app's single object graph: one lazily created AppContainer whose initialize
 * method wires storage, networking, repositories and use-case objects, which screens then read
 * through public properties. Data flows from AppDataStore and RetrofitApiProvider into the
 * repositories, from those into the interactors, and from the interactors into composite objects
 * such as AppSyncManager and SessionCleaner. All lateinit properties get their values inside
 * initialize, so it must run with a Context before any of them is read. The current Activity and
 * two navigation callbacks are mutable state that screens register and clear, and the API delegate
 * calls back into them through its two fallback lambdas.
 */
package com.fenrivex

import io.reactivex.rxkotlin.subscribeBy
import com.github.barteksc.pdfviewer.A_2
import java.lang.ref.WeakReference
import android.app.Activity
import android.content.Context
import analytics.events2.AnalyticsRepositoryImpl
import analytics.sync.AnalyticsEventReporter
import analytics.sync.OfflineEventSync

/**
 * The private constructor and the lazy companion instance give one container per process. Nothing
 * here stops initialize from running twice; a second call would build every object again and
 * replace the stored references.
 */
class AppContainer private constructor() {
    /**
     * Private, so only the repositories and the translations source built inside initialize
     * receive it.
     */
    private lateinit var api: app.core.RetrofitApiProvider
    /**
     * Reading any lateinit property before initialize assigns it throws
     * UninitializedPropertyAccessException. The private setter keeps reassignment inside this
     * class, so callers always see whatever initialize stored last.
     */
    lateinit var isMigrationRequiredInteractor: document.migration.SchemaChecker
        private set
    lateinit var migrationInteractor: document.migration.FileMigrator
        private set
    lateinit var updateTranslationsInteractor: app.interactor.SyncTranslationsInteractor
        private set
    lateinit var updateConfigInteractor: app.interactor.LoadUserConfigInteractor
        private set
    lateinit var fetchPushTokenInteractor: app.interactor.PushTokenProvider
        private set
    lateinit var loggedInUserInteractor: app.interactor.UserRefresher
        private set
    lateinit var getPushTokenInteractor: app.interactor.UserTokenProvider
        private set
    lateinit var getUserFromNetworkInteractor: app.profile2.UserLoader
        private set
    lateinit var socialLoginInteractor: app.social.SocialLoginInteractor
        private set
    lateinit var logOutInteractor: app.interactor.SessionCleaner
        private set
    lateinit var downloadInteractor: app.download2.DownloadDocumentInteractor
        private set
    lateinit var cancelDownloadInteractor: app.download2.DocumentDeleter
        private set
    lateinit var retryDownloadInteractor: app.download2.DocumentDownloader
        private set
    lateinit var removeDocumentInteractor: app.download2.ExpiredDocumentsCleaner
        private set
    lateinit var syncDownloadedDocumentsInteractor: app.download2.DownloadsSynchronizer
        private set
    lateinit var downloadedDocumentsTimestampValidationInteractor: app.download2.ExpiredDownloadsSynchronizer
        private set
    lateinit var downloadCancelPressInteractor: app.download2.ExpireEventTracker
        private set
    lateinit var downloadCancelConfirmInteractor: app.download2.DeleteEventTracker
        private set
    lateinit var downloadCancelRejectInteractor: app.download2.SingleDocumentEventTracker
        private set
    lateinit var downloadDeletePressInteractor: app.download2.DocumentListSyncTracker
        private set
    lateinit var downloadDeleteConfirmInteractor: app.download2.DocumentListEventTracker
        private set
    lateinit var downloadDeleteRejectInteractor: app.download2.DocumentListRemovalTracker
        private set
    lateinit var getProfileDownloadsInteractor: app.download2.DownloadsForUserLoader
        private set
    /**
     * Like fileManagerHolder, bookmarkUserHolder and fileStorageHolder, this is created in
     * initialize but has no public getter, so only this class refers to it.
     */
    private lateinit var downloadCleaner: app.download2.DownloadCleaner
    private lateinit var fileManagerHolder: app.download2.FileManagerHolder
    lateinit var getTemporaryDownloadFileInteractor2: app.download2.DocumentFileLoader
        private set
    lateinit var hasLoggedInUserInteractor: app.interactor.TrialEligibilityChecker
        private set
    lateinit var checkNetworkSettingsInteractor: app.interactor.DocumentAccessResolver
        private set
    lateinit var getPageSearchResultsInteractor: app.interactor.SearchByQueryInteractor
        private set
    lateinit var hasEnoughCacheSpaceInteractor: app.download2.CacheSpaceChecker
        private set
    lateinit var getNextSearchInfoPageInteractor: app.interactor.SearchByLinkInteractor
        private set
    lateinit var getDownloadedDocumentProgressStateInteractor: app.download2.DocumentProgressLoader
        private set
    lateinit var getLibrariesFromNetworkInteractor: app.interactor.LibraryListLoader
        private set
    lateinit var shouldUpdateActionRequiredInteractor: app.interactor.EditionAccessPolicy
        private set
    lateinit var getBookmarksFromNetworkInterator: app.interactor.LibrariesLoader2
        private set
    lateinit var getPdfFileInteractor: app.documents2.ProtectedFileResolver
        private set
    lateinit var getNextBookmarksPageInteractor: app.interactor.LibraryFetchInteractor
        private set
    lateinit var updateProfileLanguageInteractor: app.interactor.LanguageChangeInteractor
        private set
    lateinit var loadLightLibrariesInteractor: app.interactor.LibrariesLoader
        private set
    lateinit var selectProfileInteractor: app.profile2.ProfileSwitcher
        private set
    lateinit var isSubscriptionExpiredInteractor: app.interactor.SubscriptionAccessChecker
        private set
    lateinit var deleteProfileInteractor: app.profile2.ProfileDocumentsDeleter
        private set
    lateinit var getProfileFromNetworkInteractor: app.profile2.ProfileFetcher
        private set
    lateinit var createProfileInteractor: app.profile2.ProfileListAdder
        private set
    lateinit var updateProfileInteractor: app.profile2.ProfileListReplacer
        private set
    lateinit var reactivateWebSubscriptionInteractor: app.interactor.ReactivateSubscriptionInteractor
        private set
    lateinit var getProfilesFromNetworkInteractor: app.profile2.ProfilesLoader
        private set
    lateinit var updateUserInteractor: app.profile2.UserSaver
        private set
    lateinit var getAccountLanguageInteractor: app.profile2.CurrentLanguageProvider
        private set
    lateinit var updateAccountLanguageInteractor: app.interactor.ChangeAccountLanguageInteractor
        private set
    lateinit var savePlayerConfigInteractor: app.interactor.SavePdfPlayerConfigInteractor
        private set
    lateinit var getPlayerConfigInteractor: app.interactor.PdfPlayerConfigProvider
        private set
    lateinit var getPdfDetailsUrlInteractor: app.documents2.ApiUrlBuilder
        private set
    lateinit var getPdfHeadersInteractor: app.documents2.AuthHeadersProvider
        private set
    lateinit var getPdfPasswordInteractor: app.documents2.ProtectedFileTokenProvider
        private set
    lateinit var getMagazineDocumentFromNetworkInteractor: app.interactor.GetMagazineDocumentFromNetworkInteractor
        private set
    lateinit var updateCookiesInteractor: app.interactor.LoadMagazineDocumentInteractor
        private set
    lateinit var favoriteInteractor: app.interactor.FavoriteAdder
        private set
    lateinit var unfavoriteInteractor: app.interactor.FavoriteDocumentUseCase
        private set
    lateinit var followInteractor: app.interactor.FollowGroupInteractor2
        private set
    lateinit var unfollowInteractor: app.interactor.FollowGroupInteractor
        private set
    lateinit var hidePublicatioGroupInteractor: app.interactor.HideGroupInteractor
        private set
    lateinit var revealPublicationGroupInteractor: app.interactor.UnfollowGroupInteractor
        private set
    lateinit var getBadgedMagazinesInteractor: app.interactor.RecentReleasesInteractor
        private set
    lateinit var deleteBadgeFromMagazineInteractor: app.interactor.MagazineLibraryAdder
        private set
    lateinit var getNewspapersFromNetworkInteractor: app.interactor.GetDocumentListsInteractor
        private set
    lateinit var getMagazineMenuParamsInteractorSuite: app.interactor.DocumentViewDataMapper
        private set
    lateinit var getTopSearchActionMenuParamsInteractor: app.interactor.TopSearchViewDataBuilder
        private set
    lateinit var addBookmarkInteractor: app.documents2.AddBookmarkUseCase
        private set
    lateinit var removeBookmarkInteractor: app.documents2.RemoveBookmarkUseCase
        private set
    lateinit var loadBookmarksInteractor: app.documents2.DocumentBookmarksUseCase
        private set
    private lateinit var bookmarkUserHolder: app.documents2.BookmarkUserHolder
    lateinit var registerInteractor: app.interactor.RegisterInteractor
        private set
    lateinit var getCountriesInteractor: app.interactor.CachedCountryListLoader
        private set
    lateinit var getCountriesFromNetworkInteractor: app.interactor.CountryListLoader
        private set
    lateinit var findCountryInCacheInteractor: app.interactor.CountryFinder
        private set
    lateinit var getAccessModeInteractor: app.interactor.AccessModeInteractor
        private set
    lateinit var moveToForegroundInteractor: app.interactor.ConfigLoader
        private set
    lateinit var installationReferralInteractor: app.interactor.UserAnalyticsTracker
        private set
    lateinit var getSubscriptionStateInteractor: app.interactor.SubscriptionStatusProvider
        private set
    lateinit var startReadingCounterInteractor: app.interactor.ActiveSubscriptionStateQuery
        private set
    lateinit var stopReadingCounterInteractor: app.interactor.InactiveSubscriptionStateQuery
        private set

    /**
     * Kept apart from gson: it registers NullableTypeAdapterFactory and none of the response
     * deserializers, and it is passed only to AppDataStore.
     */
    private lateinit var storageGson: com.google.gson.Gson

    /**
     * A WeakReference, so the container, which lives as long as the process, does not keep a
     * finished Activity from being garbage collected.
     */
    private var currentActivityRef: WeakReference<Activity>? = null
    /**
     * The lambda reads the reference on every call instead of capturing an Activity. It therefore
     * returns the latest Activity passed to setActivity, or null before the first call or after
     * that Activity has been collected.
     */
    val activityProvider: () -> Activity? = { currentActivityRef?.get() }

    // === Общие зависимости (видимые извне) ===
    lateinit var resources: app.core.LocaleManager
        private set
    lateinit var imageLoader: app.core.GlideImageLoader
        private set
    lateinit var imagesRepository: app.imagecache.ImageStore
        private set

    lateinit var deviceNotifications: app.notifications.DownloadNotificationManager
        private set

    lateinit var connectivityChecker: app.connectivity.BaseConnectivityMonitor
        private set
    lateinit var lifecycleChecker: app.lifecycle.LifecycleChecker
        private set
    lateinit var workersRunner: app.core.PushWorkScheduler
        private set
    /**
     * Network-side Gson shared by RetrofitApiProvider, most repositories and
     * AnalyticsTrackerComposite.
     */
    private lateinit var gson: com.google.gson.Gson

    lateinit var analytics: analytics.api.ScreenHandler
        private set
    lateinit var billingProvider: billing.BillingService
        private set
    lateinit var appUpdateManager: com.google.android.play.core.appupdate.AppUpdateManager
        private set

    lateinit var keyStoreWrapper: security.KeyStoreHelper
        private set
    /**
     * Source of documentNavigator; it is assigned near the end of initialize, after authRepository
     * has taken its final value.
     */
    private lateinit var appComponentsFactory: app.core.PdfRendererModule


    /**
     * Runs after clearUserSession completes, when the API delegate's unauthenticatedFallback fires
     * (see observeOnMainThread). While it is null, that flow still clears the session but
     * navigates nowhere.
     */
    private var navigationAction: (() -> Unit)? = null
    /**
     * Invoked directly by the delegate's inactiveProfileFallback. Nothing here switches threads,
     * so it runs on whatever thread the delegate calls from.
     */
    private var pendingNavigationAction: (() -> Unit)? = null

    /**
     * Nothing is cached. Each read calls createPdfRenderer, so a caller that wants to keep one
     * navigator must hold on to the value it got. Reading this before initialize throws, because
     * appComponentsFactory is lateinit.
     */
    val documentNavigator: app.docviewer.navigation.DocumentNavigator
        get() = appComponentsFactory.createPdfRenderer()


    /**
     * Отложенное действие, которое делегат API вызывает через executePendingAction.
     */
    fun setPendingNavigationAction(pendingAction: (() -> Unit)?) {
        // Overwrites any earlier action without notice. Passing null makes the inactive-profile
        // fallback do nothing.
        pendingNavigationAction = pendingAction
    }

    /**
     * Replaces the post-logout action in the same way. The matching removal is
     * clearOtherNavigationAction, which is the method that checks navigationAction.
     */
    fun setNavigationAction(action: (() -> Unit)?) {
        navigationAction = action
    }

    /**
     * Only a weak reference is stored. Each new Activity has to be passed in again; otherwise
     * activityProvider keeps returning the old one until it is collected.
     */
    fun setActivity(activity: Activity) {
        this.currentActivityRef = WeakReference(activity)
    }

    /**
     * Unlike most properties here, this one, getSubscriptionDetailsInteractor and
     * finishSubscriptionPurchaseInteractor have public setters, so code outside the class can
     * replace them after initialize.
     */
    lateinit var verifyPurchaseTokenInteractor: purchase.VerifyPurchaseTokenInteractor

    lateinit var getSubscriptionDetailsInteractor: purchase.SubscriptionDetailsInteractor

    lateinit var userRepository: account.remote.UserRepository
        private set

    lateinit var finishSubscriptionPurchaseInteractor: purchase.FinishSubscriptionPurchaseInteractor
    lateinit var bookmarksRepository: bookmarks.BookmarksRepository
        private set
    lateinit var authRepository: app.auth.AuthRepository
        private set
    lateinit var translationsRepository: app.strings.CachedTranslationRepository
        private set
    lateinit var listsRepository: app.magazine.repository.DocumentListsRepository
        private set
    lateinit var documentsRepository: app.downloads.DownloadedDocumentDao
        private set
    lateinit var datasRepository: app.reference.ReferenceRepository
        private set
    lateinit var librariesRepository: app.library2.LibraryDataSource
        private set
    lateinit var searchRepository: app.search2.SearchRepository
        private set
    lateinit var analyticsRepository: analytics.events2.AnalyticsRepository
        private set
    lateinit var viewDataRepository: app.search.viewmodel.SearchViewModel
        private set
    lateinit var pdfPlayerSettingsRepository: playerconfig.PlayerConfigRepository
        private set
    lateinit var settingsRepository: app.settings.WifiSettings
        private set
    /**
     * A single AppDataStore. Its contentRepository, publicationGroupDao, analyticsDao and
     * settingsStore are handed to different consumers, so all of them work on one store.
     */
    private lateinit var appStorage: app.core.AppDataStore
    lateinit var uuidProvider: app.device.UuidProvider
        private set
    private lateinit var fileStorageHolder: app.documents2.FileStorageHolder
    lateinit var appSyncManager: app.core.AppSyncManager
        private set

    // === Аналитика ===
    lateinit var analyticsInteractor: analytics.sync.AnalyticsEventReporter
        private set
    lateinit var syncOfflineAnalyticsInteractor: analytics.sync.OfflineEventSync
        private set

    // === Deep link ===
    lateinit var navigateFromDeepLinkInteractor: app.interactor.DeepLinkRouter
        private set


    /**
     * Order inside this method matters because each constructor takes objects built above it:
     * appStorage before apiDelegate, api before the repositories, the repositories before the
     * interactors, and the interactors before AppSyncManager and SessionCleaner. If an assignment
     * moves below its first use, that use reads an unassigned lateinit and throws.
     */
    fun initialize(
        context: Context,
        appResources: app.core.LocaleManager,
    ) {
        // migrate() runs first, before anything else is built. Its result is shared by
        // SchemaChecker and FileMigrator further down.
        val migrationStore = app.core.MigrationStore(context).migrate()
        // Created first among the public services. Nothing else in this method takes it as a
        // dependency.
        this.workersRunner = app.core.PushWorkScheduler(context)

        // === Репозитории ===
        connectivityChecker = app.connectivity.NetworkCallbackMonitor(context).start()
        // The only consumer built here is getSubscriptionDetailsInteractor.
        billingProvider = billing.UnavailableBillingService()
        appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(context)
        keyStoreWrapper = security.KeyStoreHelper(context)

        // The caller supplies resources. It only receives translationsRepository through
        // setTranslationsSource a few steps later, so that source is not yet attached when the
        // delegate is built.
        this.resources = appResources
        // Three custom deserializers are registered for BoxedResult, ChartResult and
        // BoxedItemResult, so any parsing of those types through this Gson goes through them. The
        // same instance is passed to the API provider and to most repositories.
        gson = com.google.gson.GsonBuilder()
            .registerTypeAdapter(app.dto.BoxedResult::class.java, ContentListDeserializer())
            .registerTypeAdapter(app.dto.ChartResult::class.java, ChartDeserializer())
            .registerTypeAdapter(app.dto.BoxedItemResult::class.java, BoxedItemResultDeserializer())
            .create()
        storageGson = com.google.gson.GsonBuilder()
            .registerTypeAdapterFactory(NullableTypeAdapterFactory())
            .create()
        // Gets storageGson, not gson, so stored data is written with the nullable adapter factory
        // and without the response deserializers.
        appStorage = app.core.AppDataStore(context, storageGson)


        // The same uuidProvider goes to RetrofitApiProvider, the download and analytics
        // interactors and OfflineEventSync, and it is logged as the last step of initialize.
        uuidProvider = app.core.DeviceUuidProvider(context)

        // One CoroutineContexts instance, used in this file only by the two AuthRepositoryImpl
        // constructions.
        val coroutineContexts = app.core.CoroutineContexts()

        // Both fallbacks are lambdas, so they read container state when they run, not now.
        // unauthenticatedFallback needs logOutInteractor, which is assigned much later in this
        // method, so a fallback fired before initialize finishes would hit an unassigned lateinit.
        val apiDelegate = app.core.AppApiDelegate(
            appResources = resources,
            authDao = appStorage.contentRepository,
            userDao = appStorage.publicationGroupDao,
            unauthenticatedFallback = { observeOnMainThread() },
            inactiveProfileFallback = { executePendingNavigationAction() }
        )

        // Built once and shared by every network repository. It has to follow apiDelegate, which
        // it receives.
        api = app.core.RetrofitApiProvider(apiDelegate, gson, uuidProvider)


        // One PdfFileStorage shared by translations, the file resolver, downloads, the cache
        // check, the holders and both migrations, so all of them address the same files.
        val documentFileSystem = app.download.PdfFileStorage(context)
        translationsRepository = app.strings.CachedTranslationRepository(
            api, gson, appStorage, documentFileSystem
        )
        // Hands the translations back to LocaleManager, so the manager and the repository now
        // refer to each other.
        resources.setTranslationsSource(translationsRepository)

        // This lambda reads contentRepository.cookies each time ImageCache calls it, so image
        // requests use the cookies current at that moment rather than those present at startup.
        val cookieSource = { appStorage.contentRepository.cookies }
        val imagesRepositoryLocal = app.imagecache.ImageCache(context, cookieSource)
        imagesRepository = app.imagecache.ImageStoreImpl(imagesRepositoryLocal)
        imageLoader = app.core.GlideImageLoader(context, imagesRepository)
        lifecycleChecker =
            com.fenrivex.common.lifecycle.AppLifecycleChecker()

        // Runs during initialize, once resources is assigned and its translations source is set.
        app.util.ShortcutRefresher(context, resources).refresh()

        // First AuthRepositoryImpl. getPdfHeadersInteractor and getPdfPasswordInteractor below are
        // built from this instance.
        authRepository = app.auth.AuthRepositoryImpl(
            api, gson, appStorage.contentRepository, coroutineContexts
        )

        // First AccountRepositoryImpl. The two player-config interactors and the first
        // AnalyticsEventReporter below receive this instance.
        userRepository = account.remote.AccountRepositoryImpl(api, gson, appStorage)

        listsRepository = app.magazine.repository.MagazineRepositoryImpl(api, gson, appStorage)
        datasRepository = app.reference.ReferenceRepositoryImpl(api, gson, appStorage)
        searchRepository = app.search2.SearchRepository2(api, gson)
        // First analytics repository. Only the first AnalyticsEventReporter receives it.
        analyticsRepository = AnalyticsRepositoryImpl(
            api, gson, appStorage.analyticsDao
        )
        viewDataRepository = app.search.viewmodel.SearchViewModelImpl()
        // Built once and never replaced. The two player-config interactors and SessionCleaner
        // share it.
        pdfPlayerSettingsRepository = playerconfig.PlayerConfigStore(appStorage)

        // === Интеракторы ===
        getPlayerConfigInteractor =
            app.interactor.PdfPlayerConfigProvider(userRepository, pdfPlayerSettingsRepository)
        // Shares pdfPlayerSettingsRepository with getPlayerConfigInteractor, so whatever this one
        // saves goes to the store the other reads from.
        savePlayerConfigInteractor = app.interactor.SavePdfPlayerConfigInteractor(
            userRepository, pdfPlayerSettingsRepository
        )

        // analytics
        analyticsInteractor = AnalyticsEventReporter(
            userRepository = userRepository,
            analyticsRepository = analyticsRepository,
            connectivityChecker = connectivityChecker
        )
        // Takes no dependencies. The same instance is passed to PdfDownloadManager and
        // PdfMigrator.
        getPdfDetailsUrlInteractor = app.documents2.ApiUrlBuilder()
        getPdfHeadersInteractor =
            app.documents2.AuthHeadersProvider(authRepository)

        getPdfPasswordInteractor = app.documents2.ProtectedFileTokenProvider(authRepository)
        // Resolves files through documentFileSystem. DownloadRepository and DocumentAccessResolver
        // receive this instance.
        getPdfFileInteractor = app.documents2.ProtectedFileResolver(documentFileSystem)

        // pdfDownloader comes from this locator and feeds PdfDownloadManager. The repository and
        // the PdfMigrator below call A_2.a.downloader again for their own loader.
        val pdfServiceLocator = A_2.a
        val pdfDownloader = pdfServiceLocator.downloader


        // Combines the downloader with the URL, header and password providers and KeyStoreHelper.
        // These four objects must exist before this call.
        val pdfDownloadManager = app.download.PdfDownloadManager(
            pdfiumDataDownloader = pdfDownloader,
            getPdfDetailsUrlInteractor = getPdfDetailsUrlInteractor,
            getPdfHeadersInteractor = getPdfHeadersInteractor,
            getPdfPasswordInteractor = getPdfPasswordInteractor,
            keyStoreWrapper = keyStoreWrapper
        )
        // This wrapper, not pdfDownloadManager, is what DownloadRepository, every download, delete
        // and sync interactor and SessionCleaner receive.
        val downloadManager = app.download.DownloadManagerImpl(pdfDownloadManager)

        librariesRepository = app.library2.LibraryRepositoryImpl(api, gson)

        // Depends on downloadManager and getPdfFileInteractor, so both are built first. This is
        // the only DownloadRepository here, and every later documentsRepository consumer shares
        // it.
        documentsRepository = app.downloads.DownloadRepository(
            api = api,
            gson = gson,
            storage = appStorage,
            fileManager = documentFileSystem,
            downloadsManager = downloadManager,
            getPdfFileInteractor = getPdfFileInteractor,
            pdfiumDownloadManager = A_2.a.downloader

        )
        // Reads appStorage.settingsStore. Its only consumer in this method is
        // DocumentAccessResolver.
        settingsRepository = app.settings.DaoWifiSettings(appStorage.settingsStore)

        // Репозитории создаются повторно; созданные выше интеракторы хранят прежние экземпляры
        authRepository = app.auth.AuthRepositoryImpl(
            api, gson, appStorage.contentRepository, coroutineContexts
        )
        userRepository = account.remote.AccountRepositoryImpl(api, gson, appStorage)
        listsRepository = app.magazine.repository.MagazineRepositoryImpl(api, gson, appStorage)
        datasRepository = app.reference.ReferenceRepositoryImpl(api, gson, appStorage)
        searchRepository = app.search2.SearchRepository2(api, gson)
        analyticsRepository = AnalyticsRepositoryImpl(
            api, gson, appStorage.analyticsDao
        )
        viewDataRepository = app.search.viewmodel.SearchViewModelImpl()

        // репозиторий закладок
        bookmarksRepository = bookmarks.BookmarksRepositoryImpl()



        // Combines the Wi-Fi setting, file storage, connectivity and the file resolver. Every
        // argument is already built at this point.
        checkNetworkSettingsInteractor = app.interactor.DocumentAccessResolver(
            settingsRepository, documentFileSystem, connectivityChecker, getPdfFileInteractor
        )

        // Reassigns the public reporter, so the property and the analytics composite built next
        // both use the reporter holding the current userRepository and analyticsRepository.
        analyticsInteractor = AnalyticsEventReporter(
            userRepository = userRepository,
            analyticsRepository = analyticsRepository,
            connectivityChecker = connectivityChecker
        )
        // Its only consumer here is AppSyncManager.
        syncOfflineAnalyticsInteractor = OfflineEventSync(
            analyticsRepository, uuidProvider
        )
        // Wraps the reporter just reassigned, so it must stay after that line. Many download,
        // bookmark, register and referral interactors receive this object.
        analytics = app.core.AnalyticsTrackerComposite(context, gson, analyticsInteractor)

        // Reads documentsRepository and resources, which are both final by this point.
        deviceNotifications =
            app.notifications.DownloadNotificationManager(context, documentsRepository, resources)

        // Built before DownloadsSynchronizer and ProfileDocumentsDeleter because both take it as
        // an argument.
        removeDocumentInteractor = app.download2.ExpiredDocumentsCleaner(
            documentsRepository,
            imagesRepository,
            userRepository,
            deviceNotifications,
            downloadManager,
            analytics,
            uuidProvider
        )

        // Reads listsRepository only.
        getNewspapersFromNetworkInteractor = app.interactor.GetDocumentListsInteractor(listsRepository)

        getMagazineDocumentFromNetworkInteractor = app.interactor.GetMagazineDocumentFromNetworkInteractor(
            documentsRepository = documentsRepository, authRepository = authRepository
        )
        // Wraps getMagazineDocumentFromNetworkInteractor, so it must come after that assignment.
        updateCookiesInteractor =
            app.interactor.LoadMagazineDocumentInteractor(getMagazineDocumentFromNetworkInteractor)

        // Both search interactors pair searchRepository with authRepository, so searches can read
        // authentication state from the same repository.
        getPageSearchResultsInteractor =
            app.interactor.SearchByQueryInteractor(searchRepository, authRepository)
        getNextSearchInfoPageInteractor =
            app.interactor.SearchByLinkInteractor(searchRepository, authRepository)

        // The three library loaders share librariesRepository and authRepository.
        getLibrariesFromNetworkInteractor =
            app.interactor.LibraryListLoader(librariesRepository, authRepository)
        getBookmarksFromNetworkInterator =
            app.interactor.LibrariesLoader2(librariesRepository, authRepository)
        getNextBookmarksPageInteractor =
            app.interactor.LibraryFetchInteractor(librariesRepository, authRepository)

        // The two badge-related interactors share userRepository and documentsRepository.
        getBadgedMagazinesInteractor =
            app.interactor.RecentReleasesInteractor(userRepository, documentsRepository)
        deleteBadgeFromMagazineInteractor =
            app.interactor.MagazineLibraryAdder(userRepository, documentsRepository)

        // Must exist before DownloadDocumentInteractor and DocumentDownloader, which both receive
        // it.
        hasEnoughCacheSpaceInteractor = app.download2.CacheSpaceChecker(documentFileSystem)
        getDownloadedDocumentProgressStateInteractor =
            app.download2.DocumentProgressLoader(documentsRepository)

        // The only download path here that receives both imagesRepository and the cache-space
        // check, along with notifications and the shared downloadManager.
        downloadInteractor = app.download2.DownloadDocumentInteractor(
            documentsRepository = documentsRepository,
            imagesRepository = imagesRepository,
            userRepository = userRepository,
            hasEnoughCacheSpaceInteractor = hasEnoughCacheSpaceInteractor,
            deviceNotifications = deviceNotifications,
            downloadsManager = downloadManager,
            analytics = analytics,
            uuidProvider = uuidProvider
        )
        // Like fileManagerHolder, this private object is built from the shared documentFileSystem.
        downloadCleaner = app.download2.DownloadCleaner(documentFileSystem, downloadManager)
        fileManagerHolder = app.download2.FileManagerHolder(documentFileSystem)
        getTemporaryDownloadFileInteractor2 = app.download2.DocumentFileLoader(documentFileSystem)
        // Unlike DocumentDownloader below, this gets imagesRepository but neither the cache check
        // nor deviceNotifications.
        cancelDownloadInteractor = app.download2.DocumentDeleter(
            documentsRepository = documentsRepository,
            imagesRepository = imagesRepository,
            userRepository = userRepository,
            downloadsManager = downloadManager,
            analytics = analytics,
            uuidProvider = uuidProvider
        )

        // Gets the cache check and notifications but not imagesRepository.
        retryDownloadInteractor = app.download2.DocumentDownloader(
            documentsRepository = documentsRepository,
            userRepository = userRepository,
            hasEnoughCacheSpaceInteractor = hasEnoughCacheSpaceInteractor,
            deviceNotifications = deviceNotifications,
            downloadsManager = downloadManager,
            analytics = analytics,
            uuidProvider = uuidProvider
        )

        // Six trackers built from the same three arguments. The property names do not match the
        // class names, so check the class before reassigning any of them.
        downloadCancelPressInteractor = app.download2.ExpireEventTracker(userRepository, analytics, uuidProvider)
        downloadCancelConfirmInteractor = app.download2.DeleteEventTracker(userRepository, analytics, uuidProvider)
        downloadCancelRejectInteractor = app.download2.SingleDocumentEventTracker(userRepository, analytics, uuidProvider)
        downloadDeletePressInteractor = app.download2.DocumentListSyncTracker(userRepository, analytics, uuidProvider)
        downloadDeleteConfirmInteractor = app.download2.DocumentListEventTracker(userRepository, analytics, uuidProvider)
        downloadDeleteRejectInteractor = app.download2.DocumentListRemovalTracker(userRepository, analytics, uuidProvider)

        // Reuses removeDocumentInteractor and viewDataRepository. AppSyncManager receives this
        // object.
        syncDownloadedDocumentsInteractor = app.download2.DownloadsSynchronizer(
            documentsRepository = documentsRepository,
            userRepository = userRepository,
            viewDataRepository = viewDataRepository,
            downloadsManager = downloadManager,
            removeDocumentInteractor = removeDocumentInteractor,
            uuidProvider = uuidProvider
        )
        // AppSyncManager receives this second synchronizer as well.
        downloadedDocumentsTimestampValidationInteractor = app.download2.ExpiredDownloadsSynchronizer(
            documentsRepository = documentsRepository,
            downloadsManager = downloadManager,
            userRepository = userRepository,
            analytics = analytics,
            uuidProvider = uuidProvider
        )

// === Интеракторы ===
        updateProfileLanguageInteractor = app.interactor.LanguageChangeInteractor(
            documentListsRepository = listsRepository,
            datasRepository = datasRepository,
            librariesRepository = librariesRepository,
            searchRepository = searchRepository,
            viewDataRepository = viewDataRepository,
            userRepository = userRepository,
            resources = resources
        )
        // Reuses updateProfileLanguageInteractor, so switching profiles goes through the same
        // language-change object.
        selectProfileInteractor =
            app.profile2.ProfileSwitcher(userRepository, updateProfileLanguageInteractor)

        // Each favorite, follow, hide and reveal interactor pairs the repository it changes with
        // librariesRepository.
        favoriteInteractor = app.interactor.FavoriteAdder(documentsRepository, librariesRepository)
        unfavoriteInteractor = app.interactor.FavoriteDocumentUseCase(documentsRepository,librariesRepository)
        followInteractor = app.interactor.FollowGroupInteractor2(listsRepository, librariesRepository)
        unfollowInteractor = app.interactor.FollowGroupInteractor(listsRepository, librariesRepository)
        hidePublicatioGroupInteractor =
            app.interactor.HideGroupInteractor(listsRepository, documentsRepository, librariesRepository)
        revealPublicationGroupInteractor = app.interactor.UnfollowGroupInteractor(listsRepository, librariesRepository)

        // Reuses removeDocumentInteractor, so removing a profile's documents goes through the same
        // cleaner used during sync.
        deleteProfileInteractor =
            app.profile2.ProfileDocumentsDeleter(userRepository, documentsRepository, removeDocumentInteractor)
        getUserFromNetworkInteractor = app.profile2.UserLoader(userRepository)

        // Needs getUserFromNetworkInteractor, which is assigned just above.
        getProfileDownloadsInteractor =
            app.download2.DownloadsForUserLoader(
                documentsRepository = documentsRepository,
                userRepository = userRepository,
                getUserFromNetworkInteractor = getUserFromNetworkInteractor
            )

        getProfileFromNetworkInteractor = app.profile2.ProfileFetcher(userRepository)
        createProfileInteractor = app.profile2.ProfileListAdder(userRepository)
        updateProfileInteractor = app.profile2.ProfileListReplacer(userRepository)

        // Add and remove take the same four dependencies, including bookmarksRepository, which was
        // constructed with no arguments.
        addBookmarkInteractor =
            app.documents2.AddBookmarkUseCase(userRepository, bookmarksRepository, librariesRepository, analytics)
        removeBookmarkInteractor =
            app.documents2.RemoveBookmarkUseCase(userRepository, bookmarksRepository, librariesRepository, analytics)
        loadBookmarksInteractor = app.documents2.DocumentBookmarksUseCase(
            documentsRepository, bookmarksRepository, userRepository, connectivityChecker
        )
        // A private holder, not exposed. It shares bookmarksRepository and userRepository with the
        // bookmark use cases.
        bookmarkUserHolder = app.documents2.BookmarkUserHolder(bookmarksRepository, userRepository)
        socialLoginInteractor = app.social.SocialLoginInteractor(authRepository, uuidProvider)
        getSubscriptionStateInteractor = app.interactor.SubscriptionStatusProvider(userRepository)
        startReadingCounterInteractor = app.interactor.ActiveSubscriptionStateQuery(userRepository)
        stopReadingCounterInteractor = app.interactor.InactiveSubscriptionStateQuery(userRepository)
        getCountriesInteractor = app.interactor.CachedCountryListLoader(datasRepository)
        getCountriesFromNetworkInteractor = app.interactor.CountryListLoader(datasRepository)
        findCountryInCacheInteractor = app.interactor.CountryFinder(datasRepository)

        updateUserInteractor = app.profile2.UserSaver(userRepository)
        getAccountLanguageInteractor = app.profile2.CurrentLanguageProvider(userRepository, resources)
        // Needs getAccountLanguageInteractor, so it is built right after it.
        updateAccountLanguageInteractor = app.interactor.ChangeAccountLanguageInteractor(
            listsRepository,
            datasRepository,
            librariesRepository,
            searchRepository,
            viewDataRepository,
            userRepository,
            getAccountLanguageInteractor,
            resources
        )
        // Must precede SubscriptionAccessChecker, DocumentViewDataMapper, TopSearchViewDataBuilder
        // and DeepLinkRouter, which all receive it.
        getAccessModeInteractor = app.interactor.AccessModeInteractor(authRepository, userRepository)
        hasLoggedInUserInteractor = app.interactor.TrialEligibilityChecker(authRepository, userRepository)
        updateConfigInteractor = app.interactor.LoadUserConfigInteractor(userRepository, viewDataRepository)
        // Composes updateConfigInteractor and getUserFromNetworkInteractor. RegisterInteractor and
        // FinishSubscriptionPurchaseInteractor reuse this same object.
        loggedInUserInteractor = app.interactor.UserRefresher(updateConfigInteractor, getUserFromNetworkInteractor)
        registerInteractor = app.interactor.RegisterInteractor(
            authRepository, userRepository, loggedInUserInteractor, selectProfileInteractor, analytics
        )
        shouldUpdateActionRequiredInteractor = app.interactor.EditionAccessPolicy(userRepository)
        loadLightLibrariesInteractor =
            app.interactor.LibrariesLoader(librariesRepository, listsRepository, documentsRepository)
        isSubscriptionExpiredInteractor =
            app.interactor.SubscriptionAccessChecker(librariesRepository, getAccessModeInteractor)
        getMagazineMenuParamsInteractorSuite = app.interactor.DocumentViewDataMapper(
            listsRepository, documentsRepository, userRepository, getAccessModeInteractor
        )
        getTopSearchActionMenuParamsInteractor =
            app.interactor.TopSearchViewDataBuilder(listsRepository, userRepository, getAccessModeInteractor)
        // FcmTokenProvider is created inline and not stored anywhere else in the container.
        fetchPushTokenInteractor = app.interactor.PushTokenProvider(app.push.token.FcmTokenProvider())
        getPushTokenInteractor = app.interactor.UserTokenProvider(userRepository)
        getProfilesFromNetworkInteractor = app.profile2.ProfilesLoader(userRepository)
        // Receives the offline analytics sync and both download synchronizers, so all three must
        // already exist. SessionCleaner then receives this manager.
        appSyncManager = app.core.AppSyncManager(
            userRepository,
            connectivityChecker,
            syncOfflineAnalyticsInteractor,
            syncDownloadedDocumentsInteractor,
            downloadedDocumentsTimestampValidationInteractor
        )

        // Receives most repositories plus imageLoader, downloadManager, deviceNotifications and
        // resources. observeOnMainThread calls clearUserSession on it, so it must be assigned
        // before the delegate's unauthenticatedFallback can fire.
        logOutInteractor = app.interactor.SessionCleaner(
            appSyncManager,
            authRepository,
            userRepository,
            pdfPlayerSettingsRepository,
            bookmarksRepository,
            listsRepository,
            datasRepository,
            documentsRepository,
            librariesRepository,
            searchRepository,
            viewDataRepository,
            analyticsRepository,
            imageLoader,
            downloadManager,
            deviceNotifications,
            resources
        )
        // Pairs userRepository with viewDataRepository, the same two objects
        // LoadUserConfigInteractor gets.
        moveToForegroundInteractor = app.interactor.ConfigLoader(userRepository, viewDataRepository)
        fileStorageHolder = app.documents2.FileStorageHolder(documentFileSystem)

        // === Миграции ===
        isMigrationRequiredInteractor = document.migration.SchemaChecker(3, migrationStore)
        // List order is the order handed to FileMigrator: ExpireDocumentsSchema first, then
        // PdfMigrator, which reuses the URL and header providers and KeyStoreHelper from the
        // download path.
        val migrationSchemas = listOf<document.migration.MigrationSchema>(
            document.migration.ExpireDocumentsSchema(documentFileSystem, documentsRepository),
            document.migration.PdfMigrator(
                documentFileSystem,
                documentsRepository,
                connectivityChecker,
                A_2.a.downloader,
                getPdfDetailsUrlInteractor,
                getPdfHeadersInteractor,
                keyStoreWrapper
            )
        )
        // Same version value and store as the checker above.
        migrationInteractor = document.migration.FileMigrator(3, migrationStore, migrationSchemas)

        // Receives the current authRepository. documentNavigator can be read only after this
        // assignment.
        appComponentsFactory = app.core.PdfRendererModule(app.core.AppModuleParams(context, authRepository))

        verifyPurchaseTokenInteractor =
            purchase.VerifyPurchaseTokenInteractor(userRepository, connectivityChecker)
        // Uses billingProvider, the billing service assigned at the start of initialize.
        getSubscriptionDetailsInteractor = purchase.SubscriptionDetailsInteractor(billingProvider)
        // Reuses loggedInUserInteractor, so the purchase flow and registration refresh the user
        // through the same object.
        finishSubscriptionPurchaseInteractor =
            purchase.FinishSubscriptionPurchaseInteractor(loggedInUserInteractor, userRepository)
        reactivateWebSubscriptionInteractor = app.interactor.ReactivateSubscriptionInteractor(userRepository)
        installationReferralInteractor = app.interactor.UserAnalyticsTracker(userRepository, analytics)

        // Depends on getAccessModeInteractor and getAccountLanguageInteractor, which are both
        // built above.
        navigateFromDeepLinkInteractor = app.interactor.DeepLinkRouter(
            viewDataRepository, getAccessModeInteractor, getAccountLanguageInteractor
        )
        // Wraps the translationsRepository already attached to resources, so synced strings reach
        // LocaleManager through that link.
        updateTranslationsInteractor = app.interactor.SyncTranslationsInteractor(translationsRepository)

        // The last statement. If any constructor above throws, initialize stops early and every
        // property after that point stays unassigned.
        app.logging.Logger.log("App Device ID: " + uuidProvider.getUuid())
    }


    /**
     * Does nothing when no pending action is registered.
     */
    private fun executePendingNavigationAction() {
        pendingNavigationAction?.invoke()
    }

    /**
     * Reached only through apiDelegate's unauthenticatedFallback. The Disposable is returned to
     * the delegate, and this method does not keep it.
     */
    private fun observeOnMainThread(): io.reactivex.disposables.Disposable {
        // observeOn moves the completion signal of clearUserSession to the Android main thread, so
        // the action below runs there.
        val migrationCompleted = logOutInteractor.clearUserSession().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())

        // navigationAction is read when completion arrives, not at subscription, so an action set
        // or cleared while the session is being cleared takes effect. Only onComplete is given a
        // handler.
        return migrationCompleted.subscribeBy(onComplete = { navigationAction?.invoke() })
    }

    /**
     * Clears navigationAction only when the caller passes the same function object. For example,
     * if screen A registers la and screen B then registers lb, passing la leaves lb in place.
     */
    fun clearOtherNavigationAction(action: (() -> Unit)?) {
        if (navigationAction == action) {
            navigationAction = null
        }
    }

    /**
     * Applies the same identity check to pendingNavigationAction, so a caller can only remove the
     * action it registered itself.
     */
    fun clearNavigationAction(action: (() -> Unit)?) {
        if (pendingNavigationAction == action) {
            pendingNavigationAction = null
        }
    }

    companion object {
        /**
         * by lazy uses synchronized initialization by default, so concurrent first reads get one
         * instance. This only constructs the container; initialize still has to be called
         * separately.
         */
        val instance: AppContainer by lazy { AppContainer() }
    }

}
