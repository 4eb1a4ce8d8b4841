/*
 * Builds Saver objects from a pair of save and restore lambdas, and provides autoSaver, which
 * reuses one shared identity saver cast to any type.
 */
package app.saveable

// Keeps the value as it is, in both directions.
private val identitySaver: Saver<Any?, Any> = createSaver({ _, value ->
  value
}, { it })

fun <Original, Saveable> createSaver(saveAction: (SaverScope, Original) -> Saveable?,
                                     restoreAction: (Saveable) -> Original?): Saver<Original, Saveable> =
    object : Saver<Original, Saveable> {
      override fun SaverScope.save(value: Original): Saveable? = saveAction(this, value)
      override fun restore(value: Saveable): Original? = restoreAction(value)
    }

/**
 * The unchecked cast works because the identity saver passes values through without inspecting
 * their type.
 */
@Suppress("UNCHECKED_CAST")
fun <T> autoSaver(): Saver<T, Any> = identitySaver as Saver<T, Any>
