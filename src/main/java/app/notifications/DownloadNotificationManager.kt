/*
 * Turns download progress into grouped Android notifications, and also posts publication push
 * notifications. Each started download's metadata stream feeds downloadUpdates, where a
 * computation-thread subscriber files every update into one of three per-download builder maps:
 * progress, success or error. At most once a second, publishNotifications rebuilds a group summary
 * from those maps and queues a batch that also holds only the notifications that changed. The
 * batch stream posts them on the main thread and records each one in postedNotifications, which
 * the next diff compares against. Dismiss broadcasts, cancelDownload, cancellation errors and
 * clearState remove entries, and most of these paths then republish.
 */
package app.notifications

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.download.DownloadState
import app.downloads.DownloadedDocumentDao
import app.intents.PendingIntentFlags
import app.strings.StringKey
import app.strings.TranslationNames
import app.tracking.delayEach
import app.util.AppResources
import app.util.areBundlesEqual
import com.fenrivex.AppActivity
import com.fenrivex.model.common.data.DownloadedDocument
import com.fenrivex.model.common.data.FileMetaData
import com.fenrivex.model.documents.DownloadCanceledException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Acts both as the notification front end and as the receiver for its own dismiss broadcasts, so
 * it registers itself in init.
 */
class DownloadNotificationManager(
    private val context: Context,
    private val documentsRepository: DownloadedDocumentDao,
    private val appResources: AppResources
) : BroadcastReceiver(), DeviceNotifications {

    private val notificationManager = NotificationManagerCompat.from(context)
    /**
     * Pre-incremented before each use, so the first download id is 2 and ids start above
     * SUMMARY_ID (1).
     */
    private var nextId = 1

    /**
     * Carries every (document, metadata) pair from all active downloads into one stream. Several
     * download subscriptions can emit into it at once, so startDownload wraps onNext in
     * synchronized, because a processor's onNext calls must not overlap.
     */
    private val downloadUpdates = PublishProcessor.create<Pair<DownloadedDocument, FileMetaData>>()
    /**
     * Each batch is a summary followed by the single notifications that differ from what was last
     * posted.
     */
    private val notificationBatches = PublishProcessor.create<List<DeviceNotification>>()

    // Notification State Containers
    private val progressNotifications = ConcurrentHashMap<String, Pair<Int, NotificationCompat.Builder>>()
    /**
     * Each map is keyed by download id and holds the notification id with a mutable builder. The
     * id is reused as a download moves between maps, so the result notification replaces the
     * progress one in place.
     */
    private val successNotifications = ConcurrentHashMap<String, Pair<Int, NotificationCompat.Builder>>()
    private val errorNotifications = ConcurrentHashMap<String, Pair<Int, NotificationCompat.Builder>>()

    /**
     * Holds one live metadata subscription per download id; startDownload disposes any earlier one
     * before replacing it.
     */
    private val subscriptions = ConcurrentHashMap<String, Disposable>()
    /**
     * Holds the last notification posted per id. publishNotifications compares extras against it
     * to skip reposting unchanged notifications, and cancel or dismiss paths remove entries so
     * those ids get reposted later.
     */
    private val postedNotifications = ConcurrentHashMap<Int, Notification>()

    /**
     * The receiver is registered before either stream is subscribed. The batch subscriber exists
     * before any download can start, because startDownload can only run after construction.
     */
    init {
        RegistrationView.attach(context, appResources)
        registerReceiver(context)
        RegistrationView.detach(context, appResources)
        subscribeToDownloadUpdates()
        subscribeToBatches()
    }

    /**
     * Runs resetState on the io scheduler and swallows any error, so callers always see
     * completion.
     */
    override fun clearState() = Completable
        .fromCallable(::resetState)
        .subscribeOn(Schedulers.io())
        .onErrorComplete()

    /**
     * On API 26 and later, the publication-groups channel must exist and not be set to
     * IMPORTANCE_NONE, and app-level notifications must also be on. Older versions have no
     * channels, so only the app-level switch is checked.
     */
    override fun areNotificationsEnabled(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = notificationManager.getNotificationChannel(CHANNEL_ID_PUBLICATION_GROUPS)
            channel != null &&
                channel.importance != NotificationManager.IMPORTANCE_NONE &&
                notificationManager.areNotificationsEnabled()
        } else {
            notificationManager.areNotificationsEnabled()
        }
    }

    /**
     * Calling this again for the same document drops the earlier subscription first, so there is
     * never more than one observer per download. onBackpressureLatest keeps only the newest
     * metadata if the consumer falls behind. Only onError is handled here, on the main thread,
     * because normal emissions are forwarded in doOnNext.
     */
    override fun startDownload(downloadedDocument: DownloadedDocument) {
        disposeSubscription(subscriptions, downloadedDocument.id)
        subscriptions[downloadedDocument.id] = documentsRepository
            .observeFileMetaData(downloadedDocument.id, downloadedDocument.documentUrl)
            .subscribeOn(Schedulers.computation())
            .onBackpressureLatest()
            .doOnNext {
                synchronized(downloadUpdates) { downloadUpdates.onNext(downloadedDocument to it) }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { throwable -> handleDownloadError(downloadedDocument, throwable) }
            )
    }

    /**
     * Cancels whichever notification the download currently has in any of the three maps and
     * forgets its posted copy. It then republishes, so the summary updates or disappears once
     * nothing is left.
     */
    override fun cancelDownload(id: String) {
        disposeSubscription(subscriptions, id)
        errorNotifications.remove(id)?.let { cancelNotification(it.first) }
        successNotifications.remove(id)?.let { cancelNotification(it.first) }
        progressNotifications.remove(id)?.let { cancelNotification(it.first) }
        publishNotifications()
    }

    fun postGroupNotification(notificationTitle: String, magazineId: String, magazineTitle: String) {
        val timeId = currentTimeId()
        notificationManager.notify(
            magazineId,
            timeId,
            buildGroupNotification(timeId, notificationTitle, magazineId, magazineTitle)
        )
    }

    fun postPublicationNotification(
        image: Bitmap,
        notificationTitle: String,
        magazineId: String,
        groupName: String
    ) {
        val timeId = currentTimeId()
        notificationManager.notify(
            magazineId,
            timeId,
            buildPublicationNotification(image, timeId, notificationTitle, magazineId, groupName)
        )
    }

    /**
     * Putting the magazine id into the action keeps intents for different magazines distinct when
     * PendingIntents are matched.
     */
    private fun magazineAction(magazineId: String): String =
        "com.fenrivex.news.DeviceNotifications.ACTION_PUSH_NOTIFICATION_CLICKED_$magazineId"

    /**
     * Resolves the id before any map entry is removed, so a finishing download keeps the id its
     * progress notification used. Example: a download shown with id 3 that completes is removed
     * from progressNotifications, and postSuccess stores its success builder under the same id 3.
     * Terminal states also dispose the metadata subscription. Any other state clears stale result
     * entries, so a retried download shows progress again.
     */
    private fun onDownloadProgress(document: DownloadedDocument, fileMetaData: FileMetaData) {
        val notificationId = resolveNotificationId(document.id)
        when (fileMetaData.downloadProgress.state) {
            is DownloadState.Completed -> {
                disposeSubscription(subscriptions, document.id)
                progressNotifications.remove(document.id)
                errorNotifications.remove(document.id) // Clear prior error state
                postSuccess(successNotifications, document, notificationId)
            }
            is DownloadState.Error -> {
                disposeSubscription(subscriptions, document.id)
                progressNotifications.remove(document.id)
                successNotifications.remove(document.id) // Clear prior success state
                postError(errorNotifications, document, notificationId)
            }
            else -> {
                errorNotifications.remove(document.id)
                successNotifications.remove(document.id)
                updateProgress(progressNotifications, document, notificationId, fileMetaData)
            }
        }
    }

    // Builds the summary plus every changed notification and pushes them as one batch
    private fun publishNotifications() {
        val summaryMap = LinkedHashMap<Int, Notification>()
        val batch = mutableListOf<DeviceNotification>()

        // Maps are copied in the order progress, success, then error. If an id were present in
        // more than one map, the later copy would win, and iteration follows that insertion order.
        progressNotifications.values.forEach { summaryMap[it.first] = it.second.build() }
        successNotifications.values.forEach { summaryMap[it.first] = it.second.build() }
        errorNotifications.values.forEach { summaryMap[it.first] = it.second.build() }

        batch.add(
            SummaryNotification(
                summaryMap,
                isDownloading = progressNotifications.isNotEmpty(),
                isError = errorNotifications.isNotEmpty(),
                isSuccess = successNotifications.isNotEmpty()
            )
        )

        // Only notifications whose extras differ from the posted copy, or that were never posted,
        // are queued. The summary is always queued.
        summaryMap.forEach { (id, notification) ->
            val isBundleEquals = areBundlesEqual(postedNotifications[id]?.extras, notification.extras)
            if (!isBundleEquals) {
                batch.add(SingleNotification(id, notification))
            }
        }

        notificationBatches.onNext(batch)
    }

    // Posts the queued notifications one at a time, 200 ms apart, on the main thread
    @SuppressLint("CheckResult")
    private fun subscribeToBatches() {
        // Dropping an older batch under backpressure loses nothing. postedNotifications changes
        // only when a notification is really posted, so the next batch's diff still includes every
        // change the dropped batch held. concatMap keeps batches in order and flattens each one
        // into single items.
        notificationBatches
            .onBackpressureLatest()
            .concatMap { Flowable.fromIterable(it) }
            .delayEach(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::handleDeviceNotification)
    }

    // Applies every progress update, republishing the notifications at most once per second
    @SuppressLint("CheckResult")
    private fun subscribeToDownloadUpdates() {
        // The buffer keeps every update, so each state change reaches onDownloadProgress. The maps
        // are changed in doOnNext, before sampling. The sampled value itself is ignored, since
        // publishNotifications reads the maps' current contents. Passing true to sample also emits
        // the last pending item when the stream completes.
        downloadUpdates
            .onBackpressureBuffer()
            .subscribeOn(Schedulers.computation())
            .doOnNext { (document, fileMetaData) ->
                onDownloadProgress(document, fileMetaData)
            }
            .sample(1000, TimeUnit.MILLISECONDS, true)
            .subscribe { publishNotifications() }
    }

    private fun handleDeviceNotification(notification: DeviceNotification) {
        when (notification) {
            is SummaryNotification -> postSummaryNotification(notification)
            is SingleNotification -> {
                // Recorded only after notify, so the diff always compares against what was really
                // shown.
                notificationManager.notify(notification.id, notification.notification)
                postedNotifications[notification.id] = notification.notification
            }
        }
    }

    private fun postSummaryNotification(notification: SummaryNotification) {
        val notificationsMap = notification.notifications
        // The cases are tried in priority order: any active download wins over errors, and errors
        // win over successes. With all maps empty, the summary is cancelled and the foreground
        // helper is called with STOP_FOREGROUND_REMOVE.
        when {
            notification.isDownloading -> {
                cancelSummaryNotification()
                notifySummaryNotification(
                    notificationManager,
                    StringKey.notifications_downloads_summary_message,
                    notificationsMap,
                    isDownloading = true
                )
            }
            notification.isError -> {
                // The error and success branches pass the default STOP_FOREGROUND_DETACH flag.
                disableForegroundSummaryNotification()
                notifySummaryNotification(
                    notificationManager,
                    StringKey.notifications_downloads_summary_error_message,
                    notificationsMap
                )
            }
            notification.isSuccess -> {
                disableForegroundSummaryNotification()
                notifySummaryNotification(
                    notificationManager,
                    StringKey.notifications_downloads_summary_success_message,
                    notificationsMap
                )
            }
            else -> {
                disableForegroundSummaryNotification(Service.STOP_FOREGROUND_REMOVE)
                notificationManager.cancel(SUMMARY_ID)
            }
        }
    }

    /**
     * Null intents and missing extras become a null action, a null id and a notification id of 0.
     * A null action matches no branch and is ignored.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        val id = intent?.getStringExtra(EXTRA_DOWNLOAD_ID)
        val notificationId = intent?.getIntExtra(EXTRA_DOWNLOAD_NOTIFICATION_ID, 0) ?: 0

        when (action) {
            ACTION_DOWNLOAD_NOTIFICATION_CLICKED,
            ACTION_DOWNLOAD_NOTIFICATION_DELETED,
            ACTION_DOWNLOAD_SUMMARY_NOTIFICATION_CLICKED -> {
                onNotificationDismissed(id, notificationId)
            }
        }
    }

    /**
     * Builders are mutable, so an existing entry is updated in place and put back with its
     * original id. The bar is indeterminate while the state is Initial. A new entry's title starts
     * at "0%" and shows the real percentage from the next update on.
     */
    private fun updateProgress(
        progressMap: ConcurrentHashMap<String, Pair<Int, NotificationCompat.Builder>>,
        document: DownloadedDocument,
        notificationId: Int,
        value: FileMetaData
    ) {
        val existing = progressMap[document.id]
        if (existing != null) {
            val (id, builder) = existing
            builder.setContentTitle("${value.downloadProgress.progress}% ${document.title}")
            builder.setProgress(100, value.downloadProgress.progress, value.downloadProgress.state is DownloadState.Initial)
            progressMap[document.id] = Pair(id, builder)
        } else {
            val intent = createDownloadIntent(
                document.id,
                document.ownerProfile.id,
                document.groupId,
                document.groupName,
                notificationId
            )
            val builder = buildProgressBuilder(document.title, value).setContentIntent(intent)
            progressMap[document.id] = Pair(notificationId, builder)
        }
    }

    /**
     * Only stores a builder; nothing is shown until the next publishNotifications.
     */
    private fun postSuccess(
        map: ConcurrentHashMap<String, Pair<Int, NotificationCompat.Builder>>,
        document: DownloadedDocument,
        notificationId: Int
    ) {
        val successTitle = appResources.getString(TranslationNames[StringKey.notifications_downloads_success_title])
        postDownloadNotification(map, document, notificationId, successTitle)
    }

    private fun postError(
        map: ConcurrentHashMap<String, Pair<Int, NotificationCompat.Builder>>,
        document: DownloadedDocument,
        notificationId: Int
    ) {
        val errorTitle = appResources.getString(TranslationNames[StringKey.notifications_downloads_error_title])
        postDownloadNotification(map, document, notificationId, errorTitle)
    }

    private fun postDownloadNotification(
        map: ConcurrentHashMap<String, Pair<Int, NotificationCompat.Builder>>,
        document: DownloadedDocument,
        notificationId: Int,
        title: String
    ) {
        // Repeated terminal updates for the same download keep the first builder and do not create
        // new PendingIntents.
        if (map[document.id] != null) return

        val intent = createDownloadIntent(
            document.id,
            document.ownerProfile.id,
            document.groupId,
            document.groupName,
            notificationId
        )
        val dismiss = createDismissIntent(document.id, notificationId)
        val builder = buildResultBuilder(title, document.title, android.R.drawable.stat_sys_download_done)
            .setContentIntent(intent)
            .setDeleteIntent(dismiss)

        map[document.id] = Pair(notificationId, builder)
    }

    private fun createMagazineIntent(notificationId: Int, magazineId: String, magazineTitle: String): PendingIntent {
        val intent = Intent(context, AppActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            action = magazineAction(magazineId)
            putExtra(EXTRA_MAGAZINE_ID, magazineId)
            putExtra("magazineTitle", magazineTitle)
        }
        // The notification id is the request code, and FLAG_ONE_SHOT lets the intent be sent once.
        return PendingIntent.getActivity(
            context,
            notificationId,
            intent,
            PendingIntentFlags.withImmutable(PendingIntent.FLAG_ONE_SHOT)
        )
    }

    private fun createDownloadIntent(
        downloadId: String,
        profileId: Long,
        publicationGroupId: Long,
        publicationGroupName: String,
        notificationId: Int,
    ): PendingIntent {
        val intent = Intent(context, AppActivity::class.java).apply {
            setPackage(context.packageName)
            action = ACTION_DOWNLOAD_NOTIFICATION_CLICKED
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra(EXTRA_DOWNLOAD_ID, downloadId)
            putExtra(EXTRA_DOWNLOAD_NOTIFICATION_ID, notificationId)
            putExtra(EXTRA_PROFILE_ID, profileId)
            putExtra(EXTRA_PUBLICATION_GROUP_ID, publicationGroupId)
            putExtra(EXTRA_PUBLICATION_GROUP_NAME, publicationGroupName)
        }
        // Using the notification id as the request code gives each download its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras when one for that id already exists.
        return PendingIntent.getActivity(
            context,
            notificationId,
            intent,
            PendingIntentFlags.withImmutable(PendingIntent.FLAG_UPDATE_CURRENT)
        )
    }

    private fun createDismissIntent(downloadId: String, notificationId: Int): PendingIntent {
        // A broadcast limited to this package. It is what the system sends when the user swipes a
        // result or summary notification away, and it reaches onReceive.
        val intent = Intent(ACTION_DOWNLOAD_NOTIFICATION_DELETED)
            .setPackage(context.packageName)
            .putExtra(EXTRA_DOWNLOAD_ID, downloadId)
            .putExtra(EXTRA_DOWNLOAD_NOTIFICATION_ID, notificationId)
        return PendingIntent.getBroadcast(
            context,
            notificationId,
            intent,
            PendingIntentFlags.withImmutable(PendingIntent.FLAG_UPDATE_CURRENT)
        )
    }

    private fun createSummaryIntent(notificationId: Int): PendingIntent {
        val intent = Intent(context, AppActivity::class.java).apply {
            setPackage(context.packageName)
            action = ACTION_DOWNLOAD_SUMMARY_NOTIFICATION_CLICKED
            putExtra(EXTRA_DOWNLOAD_NOTIFICATION_ID, notificationId)
        }
        return PendingIntent.getActivity(
            context,
            notificationId,
            intent,
            PendingIntentFlags.withImmutable(PendingIntent.FLAG_UPDATE_CURRENT)
        )
    }

    private fun buildGroupNotification(
        notificationId: Int,
        title: String,
        magazineId: String,
        magazineTitle: String
    ): Notification {
        return NotificationCompat.Builder(context, CHANNEL_ID_PUBLICATION_GROUPS)
            .setGroup(CHANNEL_ID_PUBLICATION_GROUPS)
            .setAutoCancel(true)
            .setSmallIcon(2131231038)
            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            .setContentTitle(title)
            .setContentIntent(createMagazineIntent(notificationId, magazineId, magazineTitle))
            .build()
    }

    private fun buildPublicationNotification(
        image: Bitmap,
        notificationId: Int,
        title: String,
        magazineId: String,
        magazineTitle: String
    ): Notification {
        return NotificationCompat.Builder(context, CHANNEL_ID_PUBLICATION_GROUPS)
            .setGroup(CHANNEL_ID_PUBLICATION_GROUPS)
            .setAutoCancel(true)
            .setSmallIcon(2131231038)
            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            .setContentTitle(title)
            .setContentIntent(createMagazineIntent(notificationId, magazineId, magazineTitle))
            .setLargeIcon(image)
            .setCustomBigContentView(buildRemoteViews(title, image))
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .build()
    }

    /**
     * The maps are checked in the order progress, success, error. Only a download with no entry in
     * any of them gets a new id.
     */
    private fun resolveNotificationId(downloadId: String): Int {
        return progressNotifications[downloadId]?.first
            ?: successNotifications[downloadId]?.first
            ?: errorNotifications[downloadId]?.first
            ?: ++nextId
    }

    private fun buildProgressBuilder(title: String, value: FileMetaData): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, CHANNEL_ID_DOWNLOADS).apply {
            setSmallIcon(android.R.drawable.stat_sys_download)
            setContentTitle("0% $title")
            setProgress(100, value.downloadProgress.progress, value.downloadProgress.state is DownloadState.Initial)
            setGroup(CHANNEL_ID_DOWNLOADS)
            setOngoing(true)
        }
    }

    private fun buildResultBuilder(title: String, text: String, smallIconId: Int): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, CHANNEL_ID_DOWNLOADS).apply {
            setSmallIcon(smallIconId)
            setContentTitle(title)
            setContentText(text)
            setGroup(CHANNEL_ID_DOWNLOADS)
            setOngoing(false)
            setAutoCancel(true)
        }
    }

    private fun buildSummary(
        summaryMessage: StringKey,
        notifications: Map<Int, Notification>,
        isDownloading: Boolean
    ): Notification {
        // applyDownloadingState comes from a helper, so its effect on the builder depends on that
        // helper.
        val summaryBuilder = NotificationCompat.Builder(context, CHANNEL_ID_DOWNLOADS). apply {
            NotificationHelper.applyDownloadingState(this, isDownloading)
            setGroup(CHANNEL_ID_DOWNLOADS)
            setGroupSummary(true)
            setAutoCancel(true)
            val style = NotificationCompat.InboxStyle()
            // Each inbox line joins a notification's title and text extras, read under the
            // standard "android.title" and "android.text" keys. A missing key adds nothing.
            notifications.forEach { (_, notification) ->
                val bundle = notification.extras
                style.addLine(extractText(bundle))
            }
            style.setBigContentTitle(summaryTitle(notifications.size))
            style.setSummaryText(appResources.getString(TranslationNames[summaryMessage]))
            setStyle(style)
            // The dismiss and click intents both use SUMMARY_ID, which onNotificationDismissed
            // treats as clearing all finished downloads.
            setDeleteIntent(createDismissIntent("", SUMMARY_ID))
            setContentIntent(createSummaryIntent(SUMMARY_ID))
        }
        return summaryBuilder.build()
    }

    /**
     * A count of exactly 1 uses the singular string. Every other count, including 0, uses the
     * plural one.
     */
    private fun summaryTitle(count: Int) =
        if (count == 1) appResources.getFormattedString(TranslationNames[StringKey.notifications_downloads_summary_single_title], count)
        else appResources.getFormattedString(TranslationNames[StringKey.notifications_downloads_summary_plural_title], count)

    private fun extractText(notification: Bundle): String =
        "${notification.getString("android.title", "")} ${notification.getString("android.text", "")}"

    private fun buildRemoteViews(magazineTitle: String, notificationIcon: Bitmap): RemoteViews {
        return RemoteViewsBuilder(context)
            .setTitle(magazineTitle)
            .setImage(notificationIcon)
            .build()
    }

    private fun notifySummaryNotification(
        manager: NotificationManagerCompat,
        summaryMessage: StringKey,
        notifications: Map<Int, Notification>,
        isDownloading: Boolean = false
    ) {
        manager.notify(SUMMARY_ID, buildSummary(summaryMessage, notifications, isDownloading))
    }

    /**
     * Keeps only the low 32 bits of the current millisecond time, so the value can be negative. It
     * serves as both the notification id and the request code; posts also carry the magazine id as
     * a tag.
     */
    private fun currentTimeId() = (System.currentTimeMillis()).toInt()

    private fun cancelSummaryNotification() {
        NotificationHelper.cancelSummaryNotification(context)
    }

    private fun disableForegroundSummaryNotification(serviceStopFlag: Int = Service.STOP_FOREGROUND_DETACH) {
        NotificationHelper.stopForegroundService(context, serviceStopFlag)
    }

    private fun disposeSubscription(subscriptions: MutableMap<String, Disposable>, id: String) {
        subscriptions.remove(id)?.dispose()
    }

    private fun disposeAll(subscriptions: MutableMap<String, Disposable>) {
        subscriptions.values.forEach { it.dispose() }
        subscriptions.clear()
    }

    /**
     * The maps are emptied before publishing, so the resulting summary has every flag false and
     * takes the branch that cancels it.
     */
    private fun resetState() {
        disposeAll(subscriptions)
        globalClear()
        publishNotifications()
    }

    /**
     * Only cancellation is handled: that download's notifications are removed, as in
     * cancelDownload. Other errors change no state here.
     */
    private fun handleDownloadError(
        downloadedDocument: DownloadedDocument,
        error: Throwable?
    ) {
        if (error is DownloadCanceledException) {
            val downloadId = downloadedDocument.id
            progressNotifications.remove(downloadId)?.let { cancelNotification(it.first) }
            errorNotifications.remove(downloadId)?.let { cancelNotification(it.first) }
            successNotifications.remove(downloadId)?.let { cancelNotification(it.first) }
            publishNotifications()
        }
    }

    /**
     * Removing the posted copy makes sure a later notification with this id is not skipped as
     * unchanged.
     */
    private fun cancelNotification(notificationId: Int) {
        notificationManager.cancel(notificationId)
        postedNotifications.remove(notificationId)
    }

    private fun globalClear() {
        successNotifications.clear()
        errorNotifications.clear()
        progressNotifications.clear()
        postedNotifications.clear()
    }

    /**
     * Dismissing the summary clears every finished entry but keeps progress entries, so active
     * downloads stay listed. Dismissing a single notification drops only that download's result
     * entries. No republish happens here; the next publishNotifications reflects the change.
     */
    private fun onNotificationDismissed(downloadId: String?, notificationId: Int) {
        if (notificationId == SUMMARY_ID) {
            errorNotifications.clear()
            successNotifications.clear()
            postedNotifications.clear()
        } else {
            errorNotifications.remove(downloadId)?.let { postedNotifications.remove(it.first) }
            successNotifications.remove(downloadId)?.let { postedNotifications.remove(it.first) }
        }
    }

    private fun registerReceiver(context: Context) {
        val filter = IntentFilter().apply {
            addAction(ACTION_DOWNLOAD_NOTIFICATION_DELETED)
            addAction(ACTION_DOWNLOAD_NOTIFICATION_CLICKED)
            addAction(ACTION_DOWNLOAD_SUMMARY_NOTIFICATION_CLICKED)
        }
        // Not exported, so only broadcasts sent from inside the app reach this receiver.
        ContextCompat.registerReceiver(context, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    companion object {
        private const val CHANNEL_ID_DOWNLOADS = "com.fenrivex.news.DownloadsChannel"
        private const val CHANNEL_ID_PUBLICATION_GROUPS = "com.fenrivex.news.PublicationGroupsChannel"

        private const val ACTION_DOWNLOAD_NOTIFICATION_DELETED =
            "com.fenrivex.news.DeviceNotifications.ACTION_DOWNLOAD_NOTIFICATION_DELETED"
        private const val ACTION_DOWNLOAD_NOTIFICATION_CLICKED =
            "com.fenrivex.news.DeviceNotifications.ACTION_DOWNLOAD_NOTIFICATION_CLICKED"
        private const val ACTION_DOWNLOAD_SUMMARY_NOTIFICATION_CLICKED =
            "com.fenrivex.news.DeviceNotifications.ACTION_DOWNLOAD_SUMMARY_NOTIFICATION_CLICKED"

        private const val EXTRA_DOWNLOAD_ID = "EXTRA_DOWNLOAD_ID"
        private const val EXTRA_DOWNLOAD_NOTIFICATION_ID = "EXTRA_DOWNLOAD_NOTIFICATION_ID"
        private const val EXTRA_PROFILE_ID = "EXTRA_PROFILE_ID"
        private const val EXTRA_PUBLICATION_GROUP_ID = "EXTRA_PUBLICATION_GROUP_ID"
        private const val EXTRA_PUBLICATION_GROUP_NAME = "EXTRA_PUBLICATION_GROUP_NAME"
        private const val EXTRA_MAGAZINE_ID = "magazineId"

        /**
         * Reserved for the group summary; nextId's pre-increment keeps download ids above it.
         */
        private const val SUMMARY_ID = 1
    }
}
