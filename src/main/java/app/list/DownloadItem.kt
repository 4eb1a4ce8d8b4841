/*
 * Describes a dropdown download entry that carries all four state labels at once. It also holds
 * the downloaded document and error when they are known, leaving the choice of text to whatever
 * renders it.
 */
package app.list

import app.download.DownloadState
import app.strings.StringKey
import app.strings.TranslationNames
import com.fenrivex.model.common.data.DownloadedDocument

data class DownloadItem(
    override val id: Int,
    val downloadText: String,
    val downloadingText: String,
    val completedText: String,
    val errorText: String,
    val isActive: Boolean,
    val downloadedDocument: DownloadedDocument? = null,
    val error: DownloadState.Error? = null
) : DropdownItem(id, null) {
    /**
     * Labels are resolved once with the companion, and createItem reuses these same strings for
     * every item.
     */
    companion object Factory {

        private val downloadLabel = TranslationNames.getTranslationName(StringKey.home_magazine_action_download)
        private val downloadingLabel =
            TranslationNames.getTranslationName(
                StringKey.home_magazine_action_downloading
            )
        private val downloadedLabel =
            TranslationNames.getTranslationName(
                StringKey.home_magazine_action_downloaded
            )
        private val redownloadLabel =
            TranslationNames.getTranslationName(
                StringKey.home_magazine_action_redownload
            )

        /**
         * Maps the redownload label onto errorText and leaves the document and error null unless
         * they are given. Because this is a data class, a change in either value makes the new
         * item unequal to the old one.
         */
        fun createItem(
            id: Int,
            isActive: Boolean,
            downloadedDocument: DownloadedDocument? = null,
            error: DownloadState.Error? = null
        ) = DownloadItem(
            id = id,
            downloadText = downloadLabel,
            errorText = redownloadLabel,
            downloadingText = downloadingLabel,
            completedText = downloadedLabel,
            isActive = isActive,
            downloadedDocument = downloadedDocument,
            error = error
        )
    }
}
