package app.notifications

import com.fenrivex.model.common.data.DownloadedDocument
import io.reactivex.Completable

/**
 * The download notifications of the device: progress, result and their removal.
 */
interface DeviceNotifications {

    fun clearState(): Completable

    fun areNotificationsEnabled(): Boolean

    fun startDownload(downloadedDocument: DownloadedDocument)

    fun cancelDownload(id: String)
}
