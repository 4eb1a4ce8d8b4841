package app.saveable

/**
 * Turns a value into a form that can be saved ([save]) and back ([restore]).
 */
interface Saver<Original, Saveable> {

    fun SaverScope.save(value: Original): Saveable?

    fun restore(value: Saveable): Original?
}
