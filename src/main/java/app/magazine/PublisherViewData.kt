package app.magazine

import com.fenrivex.model.common.data.MagazineDocument

/**
 * Holds a publisher's id, name and magazine documents for display.
 */
data class PublisherViewData(val id: Long, val name: String, val list: List<MagazineDocument>)
