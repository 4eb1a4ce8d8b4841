package inputmode

/**
 * Source of the input mode currently in use.
 */
internal interface InputModeSource {
	val inputMode: InputMode
}
