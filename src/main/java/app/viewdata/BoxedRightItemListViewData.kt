/*
 * Data for a section that holds one BoxedRightItemViewData as its value; its fields match the left
 * variant, with one content background color.
 */
package app.viewdata

data class BoxedRightItemListViewData(
    override val id: Long,
    val type : String,
    override val title: String,
    override val subtitle: String?,
    override val value: BoxedRightItemViewData,
    val contentBackgroundColor: String,
    override val backgroundColor: String,
    override val fontColor: String,
    override val subtitleColor: String
) : GenericViewData<BoxedRightItemViewData>()
