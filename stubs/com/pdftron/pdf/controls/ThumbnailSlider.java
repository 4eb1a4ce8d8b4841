// Stand-in for PDFTron's SDK (com.pdftron.pdf.controls.ThumbnailSlider): PDFTron's SDK is not
// served. A plain slider over the pages of the PDFViewCtrl of the same screen, with the page count;
// letting go of it turns to the chosen page.
package com.pdftron.pdf.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pdftron.pdf.PDFViewCtrl;

public class ThumbnailSlider extends LinearLayout {

    public interface OnThumbnailSliderTrackingListener {
        void onThumbSliderStartTrackingTouch();

        void onThumbSliderStopTrackingTouch(int pageNum);
    }

    private final SeekBar seekBar;
    private final TextView countView;
    private final View[] menuItems;
    private OnThumbnailSliderTrackingListener listener;
    private PDFViewCtrl pdfViewCtrl;
    private boolean tracking;

    public ThumbnailSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        menuItems = new View[]{new ImageButton(context), new ImageButton(context)};
        seekBar = new SeekBar(context);
        countView = new TextView(context);
        addView(menuItems[0]);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(countView);
        addView(menuItems[1]);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                showCount(progress + 1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                tracking = true;
                if (listener != null) listener.onThumbSliderStartTrackingTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                tracking = false;
                int page = bar.getProgress() + 1;
                PDFViewCtrl ctrl = findPdfViewCtrl();
                if (ctrl != null) ctrl.setCurrentPage(page);
                if (listener != null) listener.onThumbSliderStopTrackingTouch(page);
            }
        });
    }

    public void setThumbSliderListener(OnThumbnailSliderTrackingListener listener) {
        this.listener = listener;
    }

    /** Shows the page (counted from 1). */
    public void setProgress(int pageNum) {
        PDFViewCtrl ctrl = findPdfViewCtrl();
        if (ctrl != null) seekBar.setMax(Math.max(ctrl.getPageCount() - 1, 0));
        seekBar.setProgress(pageNum - 1);
        showCount(pageNum);
    }

    /** Shows or hides the button at the position (0 left, 1 right). */
    public void setMenuItemVisibility(int position, int visibility) {
        menuItems[position].setVisibility(visibility);
    }

    /**
     * The animate flag is ignored in this stub, so the slider just becomes visible at once;
     * PDFTron's slider can animate itself into view when the flag is true.
     */
    public void show(boolean animate) {
        setVisibility(VISIBLE);
    }

    /**
     * The animate flag is ignored here too, so the slider is hidden at once instead of animating
     * out as PDFTron's can.
     */
    public void dismiss(boolean animate) {
        setVisibility(GONE);
    }

    /** True while the slider is being dragged. */
    public boolean isProgressChanging() {
        return tracking;
    }

    private void showCount(int pageNum) {
        PDFViewCtrl ctrl = findPdfViewCtrl();
        countView.setText(ctrl != null ? pageNum + "/" + ctrl.getPageCount() : "");
    }

    private PDFViewCtrl findPdfViewCtrl() {
        if (pdfViewCtrl == null) pdfViewCtrl = find(getRootView());
        return pdfViewCtrl;
    }

    private static PDFViewCtrl find(View view) {
        if (view instanceof PDFViewCtrl) return (PDFViewCtrl) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                PDFViewCtrl found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
