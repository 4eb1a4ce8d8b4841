/*
 * Shows a page-range label in the PDFTron page indicator in place of its per-page text. The view
 * keeps its own reference to the attached PDFViewCtrl so that updatePageRange can read the total
 * page count. Callers must set the text themselves, because page-change callbacks do nothing.
 */
package com.fenrivex.presentation.pdfplayer.pdftron

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.pdftron.pdf.PDFViewCtrl
import com.pdftron.pdf.controls.PageIndicatorLayout
import com.fenrivex.news.R

class ExtendedPageIndicatorLayout(context: Context, attrs: AttributeSet) :
    PageIndicatorLayout(context, attrs) {
    private var pdfViewCtrl: PDFViewCtrl? = null

    fun updatePageRange(pageRange: Int) {

        val format = resources.getString(R.string.page_range)

        // With no PDFViewCtrl set, the total falls back to 1, so a range of 3 is formatted with 3
        // and 1.
        val page = String.format(format, pageRange, pdfViewCtrl?.pageCount?:1)


        // PDFTron Update Code
        val indicator = findViewById<TextView>(R.id.page_number_indicator_all_pages)
        indicator.text = page
    }

    override fun setPdfViewCtrl(pdfViewCtrl: PDFViewCtrl?) {
        this.pdfViewCtrl = pdfViewCtrl
        super.setPdfViewCtrl(pdfViewCtrl)
    }

    override fun onPageChange(oldPage: Int, currentPage: Int, state: PDFViewCtrl.PageChangeState?) {
        // Page changes are ignored; the range text is set through updatePageRange.
    }
}
