package unnamed

import E8.e_2

/**
 * Forwards apply to the wrapped lambda and returns its result unchanged.
 */
class FunctionAdapter(private val function: (data: Any?) -> Any?) : e_2 {
    override fun apply(data: Any?) = function(data)
}
