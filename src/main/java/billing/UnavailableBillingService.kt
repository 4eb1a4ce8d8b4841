/*
 * Answers every billing call as if billing could not be used: queries yield empty lists, connect
 * completes at once and isReady stays false. Its one piece of state is the listener list, which
 * launchPurchase walks to report the fixed error code.
 */
package billing

import com.fenrivex.model.common.data.PurchaseDetails
import io.reactivex.Completable
import io.reactivex.Single

class UnavailableBillingService : BillingService {
    private val listeners = mutableListOf<BillingService.BillingListener>()

    override fun launchPurchase(subscriptionToBuyJson: String) {
        for (listener in listeners) {
            listener.onError(unavailableErrorCode, "Google Play is unavailabel.")
        }
    }

    override fun queryProductDetails(planId: String): Single<List<GooglePlayProductDetails>> {
        return Single.just(emptyList())
    }

    override fun isReady(): Boolean {
        return false
    }

    override fun connect(): Completable {
        return Completable.complete()
    }

    override fun removeListener(listener: BillingService.BillingListener) {
        listeners.remove(listener)
    }

    override fun addListener(listener: BillingService.BillingListener) {
        // A listener added twice stays in the list twice and gets each error twice.
        listeners.add(listener)
    }

    override fun queryPurchases(): Single<List<PurchaseDetails>> {
        return Single.just(emptyList())
    }

    companion object {
        // Error code reported to listeners while billing is unavailable
        private val unavailableErrorCode = 3
    }
}
