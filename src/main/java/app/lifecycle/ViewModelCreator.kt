/*
 * Instantiates a ViewModel class reflectively through its constructor, wrapping reflection
 * failures in a RuntimeException that names the class.
 */
package app.lifecycle

import androidx.lifecycle.ViewModel

internal object ViewModelCreator {

    fun <T : ViewModel> create(modelClass: Class<T>): T = try {
        // Only a constructor with no parameters is looked up; a class without one raises
        // NoSuchMethodException.
        val constructor = modelClass.getDeclaredConstructor()

        constructor.newInstance()
    } catch (e: NoSuchMethodException) {
        throw RuntimeException("Cannot create an instance of $modelClass", e)
    } catch (e: InstantiationException) {
        throw RuntimeException("Cannot create an instance of $modelClass", e)
    } catch (e: IllegalAccessException) {
        throw RuntimeException("Cannot create an instance of $modelClass", e)
    }
}
