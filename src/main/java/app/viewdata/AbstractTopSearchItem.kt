package app.viewdata

/**
 * Sealed, so all subclasses are in this package and module and a when over it can be exhaustive.
 */
sealed class AbstractTopSearchItem : ContentItem() {

    abstract fun getTopSearchTitle(): String

    abstract fun getCaption(): String
}
