/*
 * Holds elements grouped by page number, together with the target page dimensions they were laid
 * out against.
 */
package app.elements

import app.progress.PageSize
import java.io.Serializable

data class Elements(
        val targetPageMaxWidth: Int,
        val targetPageMaxHeight: Int,
        val items: Map<Int, List<Element>>,
) : Serializable {

    val pageSize: PageSize
        get() = PageSize(targetPageMaxWidth, targetPageMaxHeight)

    fun withoutButtonLinks(): Elements {
        return copy(items = filterItems(Element::isButtonLink))
    }

    /**
     * Removes the matching elements and then drops any page left empty, so a page that held only a
     * "button-page" element disappears from the map.
     */
    private fun filterItems(predicate: (Element) -> Boolean): Map<Int, List<Element>> {
        return items
                .mapValues { it.value.filterNot(predicate) }
                .filterValues { it.isNotEmpty() }
    }
}
