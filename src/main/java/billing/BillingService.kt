/*
 * Callers connect, check readiness, query product details and purchases as Rx singles, and launch
 * purchases from a JSON string.
 */
package billing

import com.fenrivex.model.common.data.PurchaseDetails
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Abstraction over Google Play billing.
 */
interface BillingService {
    fun launchPurchase(subscriptionToBuyJson: String)

    fun queryProductDetails(planId: String): Single<List<GooglePlayProductDetails>>

    fun isReady(): Boolean

    fun connect(): Completable

    fun removeListener(listener: BillingListener)

    fun addListener(listener: BillingListener)

    fun queryPurchases(): Single<List<PurchaseDetails>>

    interface BillingListener {
        // Listeners registered through addListener receive each error as a numeric code plus
        // readable text.
        fun onError(errorCode: Int, errorCodeString: String)
    }
}
