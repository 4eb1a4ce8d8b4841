/*
 * Pairs a magazine id with the timestamp of its release.
 */
package com.fenrivex.model.common.data

data class MagazineRelease(
	val magazineId: String,
	val releaseDateTimestamp: Long
)
