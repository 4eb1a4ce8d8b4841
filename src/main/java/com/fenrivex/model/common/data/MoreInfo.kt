/*
 * Holds a hide flag plus an optional link and colours for a list's more entry.
 */
package com.fenrivex.model.common.data

data class MoreInfo(
	val hide: Boolean,
	val link: String?,
	val linkColor: Color?,
	val arrowColor: Color?
)
