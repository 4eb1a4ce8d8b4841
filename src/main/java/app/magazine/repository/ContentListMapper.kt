/*
 * Turns a list of decoded boxed results into model content lists, choosing the conversion by each
 * result's runtime type and keeping input order.
 */
package app.magazine.repository

import app.dto.BoxedListResult
import app.dto.BoxedResult
import app.dto.CategoryListResult
import app.dto.ChartListResult
import app.dto.DocumentListResult
import app.dto.toBoxedLists
import app.dto.toCategoryList
import app.dto.toChartList
import app.dto.toMagazineDocumentList
import com.fenrivex.model.common.data.ContentList

internal object ContentListMapper : (List<BoxedResult?>)
-> List<ContentList<*>> {

    override fun invoke(it: List<BoxedResult?>):
            List<ContentList<*>> {
        val list = mutableListOf<ContentList<*>>()
        // Category, document and chart results each add one list, a boxed list result adds every
        // list toBoxedLists returns, and nulls or other types are dropped, so [category, null,
        // chart] gives two entries.
        it.forEach { result ->
            when (result) {
                is CategoryListResult -> list.add(toCategoryList(result))
                is DocumentListResult ->
                    list.add(result.toMagazineDocumentList())
                is ChartListResult -> list.add(result.toChartList())
                is BoxedListResult -> list.addAll(result.toBoxedLists())
            }
        }
        return list
    }
}
