/*
 * Pairs a PDF link with the GradientDrawable used to paint it.
 */
package app.highlight

import android.graphics.drawable.GradientDrawable

import com.shockwave.pdfium.PdfDocument

internal data class DrawableLink(val link: PdfDocument.Link, val drawable: GradientDrawable)
