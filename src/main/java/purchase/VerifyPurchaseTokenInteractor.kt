package purchase

import account.remote.UserRepository
import app.connectivity.ConnectivityMonitor
import com.fenrivex.model.common.data.PurchaseDetails
import io.reactivex.Completable
import java.io.IOException

/**
 * Sends a Google Play purchase to the backend for verification; fails at once without a network.
 */
class VerifyPurchaseTokenInteractor(
    private val userRepository: UserRepository,
    private val connectivityChecker: ConnectivityMonitor
) {
    fun verify(purchase: PurchaseDetails): Completable =
        if (!connectivityChecker.isValidated())
            Completable.error(IOException("No connection to verify the purchase."))
        else
            userRepository.verifyPurchase(purchase).ignoreElement()
}
