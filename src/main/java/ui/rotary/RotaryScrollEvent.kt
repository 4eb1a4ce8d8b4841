/*
 * Holds one rotary scroll input: the scroll amounts, the event time and the source device, with
 * value equality over all four fields.
 */
package ui.rotary

class RotaryScrollEvent(
  val verticalScrollPixels: Float,
  val horizontalScrollPixels: Float,
  val uptimeMillis: Long,
  val inputDeviceId: Int
) {
  override fun equals(other: Any?): Boolean =
      other is RotaryScrollEvent &&
          other.verticalScrollPixels == verticalScrollPixels &&
          other.horizontalScrollPixels == horizontalScrollPixels &&
          other.uptimeMillis == uptimeMillis &&
          other.inputDeviceId == inputDeviceId

  /**
   * Uses the usual 31-multiplier hash over the same four fields that equals compares, so equal
   * events hash equally.
   */
  override fun hashCode(): Int {
    var result = verticalScrollPixels.hashCode()
    result = 31 * result + horizontalScrollPixels.hashCode()
    result = 31 * result + uptimeMillis.hashCode()
    result = 31 * result + inputDeviceId.hashCode()
    return result
  }

  /**
   * Labels the device field deviceId rather than inputDeviceId.
   */
  override fun toString(): String =
      "RotaryScrollEvent(verticalScrollPixels=$verticalScrollPixels," +
          "horizontalScrollPixels=$horizontalScrollPixels,uptimeMillis=$uptimeMillis," +
          "deviceId=$inputDeviceId)"
}
