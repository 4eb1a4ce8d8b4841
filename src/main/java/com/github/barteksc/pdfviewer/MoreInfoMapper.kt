/*
 * Extension functions turn a PdfTerm into display text for a Context or a Fragment. Every public
 * overload ends in formatString, which gets the raw text from resolveString and runs String.format
 * only when arguments are passed. The Fragment variants return an empty string while no context is
 * attached.
 */
package com.github.barteksc.pdfviewer

import android.content.Context
import android.util.Log
import androidx.fragment.app.Fragment
import app.pdf.fragment.PdfTerm

fun Context.getString(term: PdfTerm) = formatString(term)

fun Context.getString(term: PdfTerm, vararg formatArgs: Any) = formatString(term, *formatArgs)

fun Fragment.getFragmentString(term: PdfTerm) =
    context?.let { it.getString(term) } ?: ""

fun Fragment.getFragmentString(term: PdfTerm, vararg formatArgs: Any) =
    context?.let { it.getString(term, *formatArgs) } ?: ""

// Explicit text wins, then the optional resource, then the default resource.
private fun Context.resolveString(term: PdfTerm): String {
    val string = term.text
    val resId = term.resId
    return string
        ?: resId?.let { getString(it) }
        ?: getString(term.defaultResId)
}

private fun Context.formatString(term: PdfTerm, vararg formatArgs: Any): String {
    return if (formatArgs.isEmpty()) {
        resolveString(term)
    } else {
        // Both resolving and formatting sit inside the try, so a bad translation or a
        // format/argument mismatch is logged and gives an empty string rather than an exception.
        try {
            val format = resolveString(term)
            String.format(format, *formatArgs)
        } catch (e: Exception) {
            Log.e("PdfStrings", "Wrong string formatting for $term. Expecting arguments ${formatArgs.contentToString()}. Check provided translations.")
            ""
        }
    }
}
