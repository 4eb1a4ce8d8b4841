/*
 * Callback that receives a WorkSpec paired with its changed ConstraintState.
 */
package work.constraints

import androidx.work.impl.model.WorkSpec

interface ConstraintStateListener {

	fun onConstraintsChanged(workSpec: WorkSpec, state: ConstraintState)

}
