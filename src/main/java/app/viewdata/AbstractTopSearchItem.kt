/*
 * Sealed base for content items that expose a label and a caption.
 */
package app.viewdata

sealed class AbstractTopSearchItem : ContentItem() {

    abstract val label: String

    abstract val caption: String
}
