package inputmode

/**
 * Represents currently used input devices.
 *
 * This reflects the input mode currently set on the basis of the last input action.
 */
@JvmInline
internal value class InputMode private constructor(val value: Int) {

	/**
	 * Values other than touch and keyboard print "Error"; the private constructor means only the
	 * companion values can be created.
	 */
	override fun toString() = when (this) {
		touch -> "Touch"
		keyboard -> "Keyboard"
		else -> "Error"
	}

	companion object {

		/**
		 * In touch mode user touches screen to interact with the stuff on it (swipes, taps, etc.). This implies
		 * no specific keyboard or other device is used. Also, this mode should be used by every device which has any
		 * sort of touch screen and allows for touch interaction with device.
		 */
		val touch = InputMode(1)

		/**
		 * In keyboard mode user uses his keyboard attached to touch screen device or simply uses keyboard device to
		 * navigate the screens and interact with the stuff on it.
		 */
		val keyboard = InputMode(2)
	}
}
