/*
 * Drops null entries from a list of content lists, keeping the rest in order, so [a, null, b]
 * gives [a, b].
 */
package app.magazine.repository

import com.fenrivex.model.common.data.ContentList

internal object NonNullContentFilter : (List<ContentList<*>?>) ->
List<ContentList<*>>
{
    override fun invoke(it: List<ContentList<*>?>): List<ContentList<*>> {
        return it.filterNotNull()
    }
}
