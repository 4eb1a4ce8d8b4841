/*
 * Holds one limited edition parsed by Gson, mapping each snake_case JSON key to a property; being
 * Serializable, instances can pass through Java serialization.
 */
package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LimitedEdition(
    @SerializedName("id") val id: Long,
    @SerializedName("category") val category: String,
    @SerializedName("external_url") val externalUrl: String,
    @SerializedName("internal_tracking_url") val internalTrackingUrl: String
) : Serializable
