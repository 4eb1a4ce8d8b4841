/*
 * Converts a decoded badge into the model Badge and uses an empty string when type is null.
 */
package app.dto

import com.fenrivex.model.common.data.Badge

fun BadgeResult.toBadge(): Badge = Badge(
    this.type ?: ""
)
