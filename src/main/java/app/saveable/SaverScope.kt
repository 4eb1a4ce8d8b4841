package app.saveable

/**
 * The scope available to a [Saver], allowing to determine if the value can be saved or not.
 */
interface SaverScope {
  /**
   * Returns true if the given [value] can be saved.
   */
  fun canSave(value: Any): Boolean
}
