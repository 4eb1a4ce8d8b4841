package billing

/**
 * Product data from Google Play.
 *
 * @property sku The product id
 * @property price The price of the product
 * @property originalJson The original Json of the product details
 */
data class GooglePlayProductDetails internal constructor(
    val sku: String,
    val price: String,
    val originalJson: String
) {
    /**
     * Includes the full originalJson, so the output can be long.
     */
    override fun toString(): String {
        return ("GooglePlayProductDetals" +
                "(sku=" + this.sku +
                ", price=" + this.price +
                ", originalJson=" + this.originalJson +
                ")")
    }
}
