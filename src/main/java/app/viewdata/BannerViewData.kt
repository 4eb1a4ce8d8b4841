/*
 * Data for a banner row; only title, subtitle and button text come from the constructor.
 */
package app.viewdata

data class BannerViewData(
    override val title: String,
    override val subtitle: String?,
    val buttonText: String?,
) : ViewData() {
    /**
     * These overrides sit in the class body, so equals, hashCode, copy and toString ignore them.
     */
    override val backgroundColor: String = ""
    override val fontColor: String = ""
    override val id: Long = -1L
    override val subtitleColor: String = ""
}
