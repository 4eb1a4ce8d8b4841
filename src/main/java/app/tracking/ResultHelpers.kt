package app.tracking

import model.CategorySection
import model.ChartGroup
import model.SearchHighlight

fun ChartGroup.optionalPartOrNull(): CategorySection? {
    // Presence is checked first so an unset section reads as null.
    return if (this.hasCategorySection()) {
        this.getCategorySection()
    } else {
        null
    }
}

fun ChartGroup.optionalOtherOrNull(): SearchHighlight? {
    return if (this.hasSearchHighlight()) {
        this.getSearchHighlight()
    } else {
        null
    }
}
