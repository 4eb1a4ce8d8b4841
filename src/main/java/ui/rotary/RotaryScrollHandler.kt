package ui.rotary

import app.layout.LayoutHandler

/**
 * The pre-pass hook also returns its own Boolean result for the same event.
 */
interface RotaryScrollHandler : LayoutHandler {
  fun onRotaryScroll(event: RotaryScrollEvent): Boolean

  fun onPreRotaryScroll(event: RotaryScrollEvent): Boolean
}
