package app.viewdata

/**
 * An item shown in a content row. Sealed, so a when over it names every kind of item.
 */
sealed class ContentItem
