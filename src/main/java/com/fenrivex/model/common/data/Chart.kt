/*
 * Holds a titled chart of MagazineDocument items that share one item background Color.
 */
package com.fenrivex.model.common.data

data class Chart(
    val type: String,
    val title: String,
    val items: List<MagazineDocument>,
    val itemBackgroundColor: Color,
)
