/*
 * Internal marker with two values, START and END, for page edges.
 */
package com.github.barteksc.pdfviewer

internal enum class PageEdge {
    START,
    END
}
