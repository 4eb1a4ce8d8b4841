/*
 * One category tile in a category list, with identifiers, image and colour.
 */
package app.viewdata

data class CategoryViewData(
        val id: Long,
        val parentId: Long,
        val slug: String,
        val name: String,
        val image: String,
        val adjustedName: String,
        val color: String
) : ContentItem()
