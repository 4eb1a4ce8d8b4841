/*
 * Clears all state tied to the signed-in user as one sequential Completable, ending with logout.
 * Every step Completable is built up front, because each repository method is called while the
 * chain is assembled. Each step is subscribed only after the previous one ends. Every failure is
 * turned into completion, so one failing step never stops the ones after it.
 */
package app.interactor

import account.remote.UserRepository
import analytics.events2.AnalyticsRepository
import bookmarks.BookmarksRepository
import app.core.AppSyncManager
import app.download.DownloadManager
import app.downloads.DownloadedDocumentDao
import app.image.ImageLoader
import app.library2.LibraryDataSource
import app.magazine.repository.DocumentListsRepository
import app.notifications.DeviceNotifications
import playerconfig.PlayerConfigRepository
import app.reference.ReferenceRepository
import app.search.viewmodel.SearchViewModel
import app.search2.SearchRepository
import app.util.AppResources
import io.reactivex.Completable

class SessionCleaner(
    private val appSyncManager: AppSyncManager,
    private val authRepository: app.auth.AuthRepository,
    private val userRepository: UserRepository,
    private val pdfPlayerSettingsRepository: PlayerConfigRepository,
    private val bookmarksRepository: BookmarksRepository,
    private val listsRepository: DocumentListsRepository,
    private val datasRepository: ReferenceRepository,
    private val documentsRepository: DownloadedDocumentDao,
    private val librariesRepository: LibraryDataSource,
    private val searchRepository: SearchRepository,
    private val viewDataRepository: SearchViewModel,
    private val analyticsRepository: AnalyticsRepository,
    private val imageLoader: ImageLoader,
    private val downloadsManager: DownloadManager,
    private val deviceNotifications: DeviceNotifications,
    private val resources: AppResources
) {

    /**
     * This first onErrorComplete covers stopAll itself. Every later link is covered by the helper.
     */
    fun clearUserSession(): Completable = downloadsManager
        .stopAll()
        .onErrorComplete()
        .andThenOnErrorComplete(deviceNotifications.clearState())
        .andThenOnErrorComplete(appSyncManager.cancelSyncCompletable())
        .andThenOnErrorComplete(userRepository.clearAllData())
        .andThenOnErrorComplete(bookmarksRepository.clearBookmarks())
        .andThenOnErrorComplete(pdfPlayerSettingsRepository.resetAll())
        .andThenOnErrorComplete(listsRepository.clearAllCachesAsync())
        .andThenOnErrorComplete(datasRepository.clearCaches())
        .andThenOnErrorComplete(documentsRepository.clearAllDownloads())
        .andThenOnErrorComplete(librariesRepository.getLoadingState())
        .andThenOnErrorComplete(analyticsRepository.clearEvents())
        .andThenOnErrorComplete(imageLoader.clearAllCaches())
        .andThenOnErrorComplete(resources.getSettings())
        .andThenOnErrorComplete(viewDataRepository.clearSearchAsync())
        .andThenOnErrorComplete(viewDataRepository.clearLocationSearchAsync())
        .andThenOnErrorComplete(searchRepository.localStore)
        .andThenOnErrorComplete(searchRepository.remoteStore)
        .andThenOnErrorComplete(viewDataRepository.clearPagesAsync())
        .andThenOnErrorComplete(authRepository.logout())

    /**
     * onErrorComplete wraps the whole chain up to and including next. An error from any earlier
     * step or from next therefore becomes completion and lets the following andThen start.
     * Example: if clearBookmarks fails, resetAll still runs.
     */
    private fun Completable.andThenOnErrorComplete(next: Completable) =
        andThen(next).onErrorComplete()
}
