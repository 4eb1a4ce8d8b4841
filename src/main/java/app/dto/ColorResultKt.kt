/*
 * Maps ColorResult to Color, using empty strings for missing variants.
 */
package app.dto

import com.fenrivex.model.common.data.Color

fun ColorResult.toColor(): Color {
	return Color(light ?: "", dark ?: "")
}
