/*
 * Serializable pairing of an ISO language code with its display name.
 */
package com.fenrivex.model.common.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Language(
    @SerializedName("iso")
    val iso: String,
    @SerializedName("name")
    val name: String
) : Serializable {
    /**
     * Shows the name rather than the code when converted to a string.
     */
    override fun toString(): String = name
}
