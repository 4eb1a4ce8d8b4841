/*
 * Returns a BehaviorProcessor's latest value, or throws IllegalStateException when it holds none.
 */
package app.download

import io.reactivex.processors.BehaviorProcessor

fun <T> BehaviorProcessor<T>.requireValue(): T =
    value ?: throw IllegalStateException("BehaviorProcessor's value can not be empty.")
