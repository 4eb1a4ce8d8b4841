/*
 * Builds a single shared set of PDF services. The lazily created instance `a` exposes them through
 * lateinit properties, and only i() assigns those properties. i() creates them in dependency
 * order: the file store goes into the download manager, and the Pdfium core and download manager
 * go into the migrator.
 */
package com.github.barteksc.pdfviewer

import android.content.Context
import app.bookmarks.BookmarksRepository
import com.shockwave.pdfium.PdfiumCore
import app.imageloading.GlideImageLoader
import search.SearchResults
import app.storage.ByteRangeDao
import app.storage.EncryptedFileStore

// Holds the shared PDF services; i() has to be called once before any of them is read.
class A_2 private constructor() {
    lateinit var pdfiumCore: PdfiumCore
        private set
    lateinit var fileLoader: EncryptedFileStore
        private set
    lateinit var downloader: PdfiumDownloadManager
        private set
    lateinit var migrator: C_2
        private set
    lateinit var imageLoader: GlideImageLoader
        private set
    lateinit var searchResultsRepository: SearchResults
        private set
    lateinit var bookmarksRepository: BookmarksRepository
        private set

    fun i(context: Context) {
        pdfiumCore = PdfiumCore(context)
        fileLoader = EncryptedFileStore()
        downloader = PdfiumDownloadManager(
            fileLoader,
            ByteRangeDao(context)
        )
        // C_2 receives pdfiumCore and downloader, so it can only be built after both have been
        // assigned above.
        migrator = C_2(pdfiumCore, downloader)
        imageLoader = GlideImageLoader(context)
        searchResultsRepository = SearchResults()
        bookmarksRepository = BookmarksRepository()
    }

    companion object {
        val a by lazy { A_2() }
    }
}
