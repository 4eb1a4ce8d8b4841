package app.dto

import com.fenrivex.model.common.data.PaymentProcess
import com.google.gson.annotations.SerializedName

/**
 * A missing flag means no payment is required.
 */
data class PaymentProcessResult(
    @SerializedName("payment_required") val paymentRequired: Boolean?,
)

fun PaymentProcessResult.toPaymentProcess(): PaymentProcess = PaymentProcess(paymentRequired ?: false)
