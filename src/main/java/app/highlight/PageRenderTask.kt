/*
 * Runnable that passes the page list last given to updatePages to loadPages when run. The list
 * starts empty.
 */
package app.highlight

import app.pdf.blur.MediaElementManager

class PageRenderTask(
    private val renderer: MediaElementManager
) : Runnable {

    private var pages: List<Int> = emptyList()

    fun updatePages(pages: List<Int>) {
        this.pages = pages
    }

    override fun run() {
        renderer.loadPages(pages)
    }
}
