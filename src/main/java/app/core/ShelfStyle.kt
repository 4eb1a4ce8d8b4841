/*
 * Shelf layouts, each holding its presentation string.
 */
package app.core

enum class ShelfStyle(val presentation: String) {
    TOP_CHART("top-chart"),
    CATEGORIES("categories"),
    BOXED("boxed"),
    CAROUSEL("carousel"),
    ANIMATED("animated")
}
