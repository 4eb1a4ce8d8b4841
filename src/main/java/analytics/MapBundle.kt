/*
 * Converts a map into a Bundle, storing every value as its toString() text.
 */
package analytics

import android.os.Bundle

fun Map<String, Any>.toBundle(): Bundle {

    return Bundle().apply {

        forEach { (key, value) ->

            putString(
                key,
                value.toString()
            )
        }
    }
}
