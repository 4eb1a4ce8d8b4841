/*
 * Data for a section that holds one BoxedLeftItemViewData as its value; unlike the full variant,
 * it has only a content background color.
 */
package app.viewdata

data class BoxedLeftItemListViewData(
    override val id: Long,
    val type : String,
    override val title: String,
    override val subtitle: String?,
    override val value: BoxedLeftItemViewData,
    val contentBackgroundColor: String,
    override val backgroundColor: String,
    override val fontColor: String,
    override val subtitleColor: String
) : GenericViewData<BoxedLeftItemViewData>()
