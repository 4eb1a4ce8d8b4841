/*
 * Declares two rotary scroll callbacks on a Compose modifier node, each returning a Boolean.
 */
package ui.rotary

import androidx.compose.ui.node.DelegatableNode

interface RotaryScrollHandler : DelegatableNode {
  fun onRotaryScroll(event: RotaryScrollEvent): Boolean

  fun onPreRotaryScroll(event: RotaryScrollEvent): Boolean
}
