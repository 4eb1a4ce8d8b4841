/*
 * Holds purchase-verification fields for Gson serialization under the named keys; because they are
 * private, Kotlin code outside the class cannot read them.
 */
package app.dto

import com.google.gson.annotations.SerializedName

data class VerifyPurchasePayload(
    @SerializedName("transactionReceipt")
    private val transactionReceipt: String,
    @SerializedName("transactionDate")
    private val transactionDate: Long,
    @SerializedName("productId")
    private val productId: String,
    @SerializedName("transactionId")
    private val transactionId: String,
    @SerializedName("packageName")
    private val packageName: String
)
