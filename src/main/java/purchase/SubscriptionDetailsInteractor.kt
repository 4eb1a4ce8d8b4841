package purchase

import billing.BillingService
import com.fenrivex.model.common.data.Plan
import com.fenrivex.model.common.data.SubscriptionDetails
import com.fenrivex.model.common.data.toSubscriptionDetails
import io.reactivex.Single

/**
 * Joins the plan's first details entry with its Google Play product (price and original JSON);
 * an IllegalStateException when Google Play has no such product.
 */
class SubscriptionDetailsInteractor(private val billingProvider: BillingService) {
    fun fetchDetails(plan: Plan): Single<SubscriptionDetails> {
        val planDetails = plan.details.first()
        return billingProvider.queryProductDetails(planDetails.productId)
            .map { products ->
                val product = products.firstOrNull { it.sku == planDetails.productId }
                    ?: throw IllegalStateException("No Google Play product for ${planDetails.productId}")
                planDetails.toSubscriptionDetails(product.price, product.originalJson)
            }
    }
}
