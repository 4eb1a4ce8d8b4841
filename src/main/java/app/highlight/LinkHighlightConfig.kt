/*
 * Serializable flag plus optional options; @JvmOverloads lets Java omit options.
 */
package app.highlight

import java.io.Serializable

data class LinkHighlightConfig @JvmOverloads constructor(
        val enableFeature: Boolean,
        val options: HighlightOptions? = null) : Serializable
