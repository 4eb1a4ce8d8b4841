package app.logging

import timber.log.Timber

/**
 * The app's one logger. Every call hands on to Timber, so nothing is printed until a tree is
 * added (the debug tree in debug builds, the crash reporting tree where reports are enabled).
 */
object Logger {

    open class DebugTree : Timber.DebugTree()

    fun addTree(tree: Timber.Tree) = Timber.plant(tree)

    /** Tags only the next call made on this logger. */
    fun tag(tag: String): Logger {
        Timber.tag(tag)
        return this
    }

    fun log(message: String) = Timber.d(message)

    fun d(message: String) = Timber.d(message)

    fun d(t: Throwable, message: String) = Timber.d(t, message)

    fun debug(message: String) = Timber.d(message)

    fun i(message: String) = Timber.i(message)

    fun info(message: String) = Timber.i(message)

    fun logInfo(message: String) = Timber.i(message)

    fun w(message: String) = Timber.w(message)

    fun warn(message: String) = Timber.w(message)

    fun warn(t: Throwable, message: String) = Timber.w(t, message)

    fun logWarning(message: String) = Timber.w(message)

    fun e(message: String) = Timber.e(message)

    fun error(message: String) = Timber.e(message)

    fun error(t: Throwable, message: String) = Timber.e(t, message)

    fun logError(message: String) = Timber.e(message)

    fun logError(t: Throwable) = Timber.e(t)

    fun logError(t: Throwable, message: String) = Timber.e(t, message)
}
