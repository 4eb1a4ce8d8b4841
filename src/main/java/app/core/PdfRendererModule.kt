/*
 * Supplies a new PdfiumPlayerNavigator as the DocumentNavigator on each call.
 */
package app.core

import app.docviewer.navigation.DocumentNavigator
import com.fenrivex.presentation.pdfplayer.pdfium.PdfiumPlayerNavigator

class PdfRendererModule(private val params: AppModuleParams) {
    fun createPdfRenderer(): DocumentNavigator = PdfiumPlayerNavigator()
}
