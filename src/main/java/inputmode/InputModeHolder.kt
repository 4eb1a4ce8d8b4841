/*
 * Keeps the current input mode in Compose state, starting from the given mode, so anything that
 * reads it recomposes when it is reassigned.
 */
package inputmode

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class InputModeHolder(
	initialInputMode: InputMode,
	private val onRequestInputModeChange: (InputMode) -> Boolean
) : InputModeSource {
	override var inputMode: InputMode by mutableStateOf(initialInputMode)
}
