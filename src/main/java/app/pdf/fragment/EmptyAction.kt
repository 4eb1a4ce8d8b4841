/*
 * A shared () -> Unit that does nothing, for places that need a callback but no action.
 */
package app.pdf.fragment

internal object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
