/*
 * Models constraint status: either met, or not met with an integer reason.
 */
package work.constraints

sealed class ConstraintState {
	object ConstraintsMet : ConstraintState()

	data class ConstraintsNotMet(val reason: Int) : ConstraintState()
}
