/*
 * Returns an Int plus or minus one, wrapping around at Int's limits.
 */
package app.display

fun Int.increment() = this.plus(1)
fun Int.decrement() = this.minus(1)
