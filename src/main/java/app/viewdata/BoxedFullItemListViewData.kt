/*
 * Data for a section that holds one BoxedFullItemViewData as its typed value, with header texts
 * and type; it has its own content colors beside the inherited section colors.
 */
package app.viewdata

data class BoxedFullItemListViewData(
    override val id: Long,
    val type : String,
    override val title: String,
    override val subtitle: String?,
    override val value: BoxedFullItemViewData,
    val contentBackgroundColor: String,
    val contentFontColor: String,
    val contentSubtitleColor: String,
    override val backgroundColor: String,
    override val fontColor: String,
    override val subtitleColor: String
) : GenericViewData<BoxedFullItemViewData>()
