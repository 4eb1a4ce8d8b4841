package inputmode

import N.getValue
import N.mutableStateOf
import N.setValue

internal class InputModeHolder(
	initialInputMode: InputMode,
	private val onRequestInputModeChange: (InputMode) -> Boolean
) : InputModeSource {
	/**
	 * Starts at initialInputMode; reads and writes go through mutableStateOf.
	 */
	override var inputMode: InputMode by mutableStateOf(initialInputMode)
}
