/*
 * Internal marker with two values, START and END, for scroll edges.
 */
package com.github.barteksc.pdfviewer

internal enum class ScrollEdge {
    START,
    END
}
