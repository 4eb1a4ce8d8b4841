/*
 * Data-class mode holding a payment method; two instances are equal when their methods match.
 */
package app.util

data class PaymentReactivationMode(val paymentMethod: String) : AppMode()
