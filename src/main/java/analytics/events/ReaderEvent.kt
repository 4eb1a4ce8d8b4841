/*
 * Defines the closed set of reader analytics events, each of which supplies the eventName that
 * AnalyticsEvent requires, either as a fixed literal or, in one case, as a lateinit property.
 * Events fall into families: document lifecycle, page changes, download and cancel/delete dialogs,
 * bookmarks, and player layout options. Most are data classes, so equality, hashCode and toString
 * come from their constructor fields. The eventName declared in a class body is left out of those
 * generated members. DocumentOpen, DocumentClose and PageChange are plain open classes, so they
 * compare by identity.
 */
package analytics.events

import analytics.api.AnalyticsEvent

/**
 * Being sealed, a `when` over ReaderEvent can be exhaustive over its direct subclasses. Subclasses
 * of the open members fall under their parent's branch.
 */
sealed class ReaderEvent : AnalyticsEvent {
    /**
     * As an open non-data class, two DocumentOpen instances with equal fields are still unequal
     * unless they are the same object.
     */
    open class DocumentOpen(
        val documentHash: String,
        val profileId: Long,
        val page: Int,
    ) : ReaderEvent() {
        override val eventName = "document_open"
    }

    open class DocumentClose : ReaderEvent() {
        override val eventName = "document_close"
    }

    /**
     * `page` is open so LastPageChange can override it. Because LastPageChange inherits from
     * PageChange, an `is PageChange` check also matches it, so a `when` must test LastPageChange
     * first to tell the two apart.
     */
    open class PageChange(open val page: Int) : ReaderEvent() {
        override val eventName = "document_page_change"
    }

    data class LastPageOpen(val page: Int) : ReaderEvent() {
        override val eventName = "document_last_page_open"
    }

    /**
     * Passes page up to PageChange and overrides both page and eventName, so code handling a
     * PageChange reports "document_last_page_change" for this subclass.
     */
    data class LastPageChange(override val page: Int) : PageChange(page) {
        override val eventName = "document_last_page_change"
    }

    /**
     * The private fields cannot be read by callers, but they still take part in the generated
     * equals, hashCode and toString.
     */
    data class LastPageClose(
        private val documentHash: String,
        private val profileId: Long
    ) : ReaderEvent() {
        override val eventName = "document_last_page_close"
    }

    // No constructor assigns these properties; they stay uninitialized.
    class DownloadRemoveOutdated protected constructor() : ReaderEvent() {
        /**
         * Private setters mean only code inside this class can assign these properties.
         */
        lateinit var documentHash: String
            private set
        var profileId: Long = 0L
            private set
        lateinit var deviceToken: String
            private set
        /**
         * Unlike its siblings, eventName here is lateinit with a private setter rather than a
         * fixed literal.
         */
        override lateinit var eventName: String
            private set

        /**
         * Compares documentHash, profileId and deviceToken only. eventName is not checked, so two
         * instances differing only in eventName are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is DownloadRemoveOutdated) {
                return false
            }
            if (documentHash != other.documentHash) {
                return false
            }
            if (profileId != other.profileId) {
                return false
            }
            if (deviceToken != other.deviceToken) {
                return false
            }
            return true
        }

        /**
         * Mixes the same three fields that equals compares, keeping equal objects' hashes equal.
         * For example, hashes 1 and 2 with profileId 0 give (1*31+0)*31+2 = 963.
         */
        override fun hashCode(): Int =
            (documentHash.hashCode() * 31 + profileId.hashCode()) * 31 + deviceToken.hashCode()

        /**
         * eventName is not printed.
         */
        override fun toString(): String =
            "DownloadRemoveOutdated(documentHash=$documentHash, profileId=$profileId, deviceToken=$deviceToken)"
    }

    /**
     * Every Download* event carries hash, profile and device token. Two instances with the same
     * values compare equal regardless of when they were created.
     */
    data class DownloadStart(
        val documentHash: String,
        val profileId: Long,
        val deviceToken: String,
    ) : ReaderEvent() {
        override val eventName = "document_download_start"
    }

    data class DownloadStop(
        val documentHash: String,
        val profileId: Long,
        val deviceToken: String,
    ) : ReaderEvent() {
        override val eventName = "document_download_stop"
    }

    data class DownloadCancelPress(
        val documentHash: String,
        val profileId: Long,
        val deviceToken: String,
    ) : ReaderEvent() {
        override val eventName = "document_download_cancel_press"
    }

    data class DownloadCancelConfirm(
        val documentHash: String,
        val profileId: Long,
        val deviceToken: String,
    ) : ReaderEvent() {
        override val eventName = "document_download_cancel_confirm"
    }

    data class DownloadCancelReject(
        val documentHash: String,
        val profileId: Long,
        val deviceToken: String,
    ) : ReaderEvent() {
        override val eventName = "document_download_cancel_reject"
    }

    data class DownloadCancel(
        val documentHash: String,
        val profileId: Long,
        val deviceToken: String,
    ) : ReaderEvent() {
        override val eventName = "document_download_cancel"
    }

    data class DownloadRemove(
        val documentHash: String,
        val profileId: Long,
        val deviceToken: String,
    ) : ReaderEvent() {
        override val eventName = "document_download_remove"
    }

    /**
     * Bookmark events carry only a page, with no document or profile attached.
     */
    data class BookmarkAdd(val page: Int) : ReaderEvent() {
        override val eventName = "document_bookmark_add"
    }

    data class BookmarkRemove(val page: Int) : ReaderEvent() {
        override val eventName = "document_bookmark_remove"
    }

    data class BookmarkSelect(val page: Int) : ReaderEvent() {
        override val eventName = "document_bookmark_select"
    }

    /**
     * Player option events record the document, profile and the page shown when the option
     * changed.
     */
    data class PlayerOptionPageSingle(
        val documentHash: String,
        val profileId: Long,
        val page: Int,
    ) : ReaderEvent() {
        override val eventName = "player_option_page_single"
    }

    data class PlayerOptionPageDouble(
        val documentHash: String,
        val profileId: Long,
        val page: Int,
    ) : ReaderEvent() {
        override val eventName = "player_option_page_double"
    }

    data class PlayerScrollDirectionHorizontal(
        val documentHash: String,
        val profileId: Long,
        val page: Int,
    ) : ReaderEvent() {
        override val eventName = "player_scroll_direction_horizontal"
    }

    data class PlayerScrollDirectionVertical(
        val documentHash: String,
        val profileId: Long,
        val page: Int,
    ) : ReaderEvent() {
        override val eventName = "player_scroll_direction_vertical"
    }

    data class PlayerScrollModeContinuous(
        val documentHash: String,
        val profileId: Long,
        val page: Int,
    ) : ReaderEvent() {
        /**
         * Receivers see this string, not the class name, so editing it changes what is reported.
         */
        override val eventName = "player_page_transition_continous"
    }

    data class PlayerScrollModeJump(
        val documentHash: String,
        val profileId: Long,
        val page: Int,
    ) : ReaderEvent() {
        override val eventName = "player_page_transition_jump"
    }

    /**
     * The delete dialog events use names distinct from DownloadRemove's
     * "document_download_remove".
     */
    data class DownloadDeleteReject(
        val documentHash: String,
        val profileId: Long,
        val deviceToken: String,
    ) : ReaderEvent() {
        override val eventName = "document_download_delete_reject"
    }

    data class DownloadDeleteConfirm(
        val documentHash: String,
        val profileId: Long,
        val deviceToken: String,
    ) : ReaderEvent() {
        override val eventName = "document_download_delete_confirm"
    }

    data class DownloadDeletePress(
        val documentHash: String,
        val profileId: Long,
        val deviceToken: String,
    ) : ReaderEvent() {
        override val eventName = "document_download_delete_press"
    }
}
