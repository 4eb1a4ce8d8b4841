/*
 * Supplies the shared app container's image loader as a function, used for lazy initialization.
 */
package com.fenrivex.presentation.pdfplayer.pdfium

import app.core.GlideImageLoader

import com.fenrivex.AppContainer

internal object PdfiumPlayerServiceProvider : () -> GlideImageLoader {
    override fun invoke(): GlideImageLoader = AppContainer.instance.imageLoader
}
