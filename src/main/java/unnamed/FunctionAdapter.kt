/*
 * Lets a Kotlin lambda be passed where an androidx Function is expected.
 */
package unnamed

import androidx.arch.core.util.Function

class FunctionAdapter(private val function: (data: Any?) -> Any?) : Function<Any?, Any?> {
    override fun apply(data: Any?) = function(data)
}
