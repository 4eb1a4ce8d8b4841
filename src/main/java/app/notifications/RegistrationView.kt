/*
 * Two channel registrations live here, attach and detach, and nothing else. attach registers the
 * two channels the app posts to, and detach removes every other channel of the app. Notifications
 * and channels are linked only by these id strings, so any change to an id must be made everywhere
 * the id is used.
 */
package app.notifications

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import app.strings.StringKey
import app.strings.TranslationNames
import app.util.AppResources

/**
 * Registers the notification channels of downloads and of publication groups, with their
 * translated names, and removes channels the app no longer posts to.
 */
object RegistrationView {

    /**
     * Must equal the downloads channel id in NotificationHelper, because the download
     * notifications are built on that string.
     */
    private const val CHANNEL_ID_DOWNLOADS = "com.fenrivex.news.DownloadsChannel"
    private const val CHANNEL_ID_PUBLICATION_GROUPS = "com.fenrivex.news.PublicationGroupsChannel"

    /**
     * Both builds read translated names and descriptions, so calling attach again after the
     * language changes re-sends the texts for the same two ids.
     */
    fun attach(context: Context, appResources: AppResources) {
        val manager = NotificationManagerCompat.from(context)
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID_DOWNLOADS, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(appResources.getString(TranslationNames[StringKey.notifications_downloads_channel_title]))
                .setDescription(appResources.getString(TranslationNames[StringKey.notifications_downloads_channel_description]))
                .build()
        )
        // Publication groups get default importance and downloads get low importance. Importance
        // only takes effect when a channel is first created, so changing these values later does
        // not change channels that already exist.
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID_PUBLICATION_GROUPS, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(appResources.getString(TranslationNames[StringKey.notifications_publication_groups_channel_title]))
                .setDescription(appResources.getString(TranslationNames[StringKey.notifications_publication_groups_channel_description]))
                .build()
        )
    }

    fun detach(context: Context, appResources: AppResources) {
        val manager = NotificationManagerCompat.from(context)
        // Any channel id other than these two is deleted. A channel left over from an earlier id
        // disappears here, and so would any new channel not added to this filter.
        manager.notificationChannelsCompat
            .filter { it.id != CHANNEL_ID_DOWNLOADS && it.id != CHANNEL_ID_PUBLICATION_GROUPS }
            .forEach { manager.deleteNotificationChannel(it.id) }
    }
}
