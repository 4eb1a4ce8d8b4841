/*
 * Keeps only the entries that are DocumentListResult, in input order, dropping nulls and every
 * other boxed type, so [null, document, ChartListResult] gives [document].
 */
package app.magazine.repository

import app.dto.BoxedResult
import app.dto.DocumentListResult

internal object NewspaperItemFilter : (List<BoxedResult?>) -> List<DocumentListResult> {

    override fun invoke(list: List<BoxedResult?>): List<DocumentListResult> {
        val result = mutableListOf<DocumentListResult>()
        list.forEach {
            if (it is DocumentListResult) {
                result.add(it)
            }
        }
        return result
    }
}
