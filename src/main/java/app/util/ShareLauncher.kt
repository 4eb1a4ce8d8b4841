/*
 * Starts an email share for a content item. For a top-search item, it fills two translated
 * templates from AppResources: a subject from the item's label, and a message from the label,
 * caption and a fixed base link. It then passes both strings and the caption to the Activity's
 * shareLinkByEmail extension. Any other content type does nothing.
 */
package app.util

import android.app.Activity
import app.strings.StringKey
import app.strings.TranslationNames
import app.viewdata.AbstractTopSearchItem
import app.viewdata.ContentItem

class ShareLauncher(
    private val appResources: AppResources,
) {

    // Only search items can be shared; other content is ignored
    fun share(content: ContentItem, activity: Activity) {
        // A new shareable type needs its own case here; the others fall to else.
        when (content) {
            is AbstractTopSearchItem -> {
                val magazineLabel = content.label
                val magazineTitle = content.caption
                // This fixed link is the message's third argument and is not joined here with the
                // item's label or caption.
                val magazineUrlIdentifier = "https://www.magazines.example/news/"

                activity.shareLinkByEmail(
                    appResources.getFormattedString(
                        TranslationNames[StringKey.magazine_share_link_email_subject],
                        magazineLabel
                    ),
                    appResources.getFormattedString(
                        TranslationNames[StringKey.magazine_share_link_email_message],
                        magazineLabel,
                        magazineTitle,
                        magazineUrlIdentifier
                    ),
                    magazineTitle
                )
            }
            else -> Unit
        }
    }
}
