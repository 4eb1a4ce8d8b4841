// Stand-in for PDFTron's SDK (com.pdftron.pdf.controls.PageIndicatorLayout): PDFTron's SDK is not
// served. Shows "page/count" of its PDFViewCtrl in a TextView (id page_number_indicator_all_pages).
package com.pdftron.pdf.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrivex.news.R;
import com.pdftron.pdf.PDFViewCtrl;

public class PageIndicatorLayout extends LinearLayout implements PDFViewCtrl.PageChangeListener {

    private final TextView indicator;
    private PDFViewCtrl pdfViewCtrl;
    private boolean autoAdjustPosition = true;

    public PageIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xCC000000);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding * 2, padding, padding * 2, padding);
        indicator = new TextView(context);
        indicator.setId(R.id.page_number_indicator_all_pages);
        indicator.setTextColor(Color.WHITE);
        addView(indicator);
    }

    public void setPdfViewCtrl(PDFViewCtrl pdfViewCtrl) {
        if (this.pdfViewCtrl != null) this.pdfViewCtrl.removePageChangeListener(this);
        this.pdfViewCtrl = pdfViewCtrl;
        if (pdfViewCtrl != null) {
            pdfViewCtrl.addPageChangeListener(this);
            onPageChange(pdfViewCtrl.getCurrentPage(), pdfViewCtrl.getCurrentPage(), PDFViewCtrl.PageChangeState.END);
        }
    }

    /** Whether it moves out of the way of other controls; it stays where it is laid out here. */
    public void setAutoAdjustPosition(boolean autoAdjustPosition) {
        this.autoAdjustPosition = autoAdjustPosition;
    }

    @Override
    public void onPageChange(int oldPage, int currentPage, PDFViewCtrl.PageChangeState state) {
        if (pdfViewCtrl != null) indicator.setText(currentPage + "/" + pdfViewCtrl.getPageCount());
    }
}
