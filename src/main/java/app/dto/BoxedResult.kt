package app.dto

/**
 * A content list as the lists endpoints return it; "presentation" picks the concrete class
 * (see ContentListDeserializer).
 */
interface BoxedResult {
    val id: Long?
    val type: String?
    val presentation: String?
    val title: String?
    val subtitle: String?
    val more: MoreInfoResult?
    val backgroundColor: ColorResult?
    val fontColor: ColorResult?
    val subtitleColor: ColorResult?
}
