package billing

import com.fenrivex.model.common.data.PurchaseDetails
import z8.b_2
import z8.q_2

/**
 * Abstraction over Google Play billing.
 */
interface BillingService {
    fun launchPurchase(subscriptionToBuyJson: String)

    fun queryProductDetails(planId: String): q_2<List<GooglePlayProductDetails>>

    fun isReady(): Boolean

    fun connect(): b_2

    fun removeListener(listener: BillingListener)

    fun addListener(listener: BillingListener)

    fun queryPurchases(): q_2<List<PurchaseDetails>>

    /**
     * Receives billing failures; errorCodeString carries a readable message alongside the numeric
     * code.
     */
    interface BillingListener {
        fun onError(errorCode: Int, errorCodeString: String)
    }
}
