// Stand-in for PDFTron's SDK (com.pdftron.pdf.controls.ThumbnailsDialogFragment): PDFTron's SDK is
// not served. A dialog with a grid of the pages of its PDFViewCtrl's document (drawn small through
// PDFDoc.renderPage); a picked page is shown and the dialog closes. There is no bookmark filter here.
package com.pdftron.pdf.controls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;

public class ThumbnailsDialogFragment extends DialogFragment {

    public interface OnThumbnailClickListener {
        void onThumbnailClicked(int pageNum, boolean isBookmarked);
    }

    private PDFViewCtrl pdfViewCtrl;
    private OnThumbnailClickListener listener;
    private String title;

    /**
     * The readOnly and editMode flags are ignored in this stub, and only args is kept; in
     * PDFTron's SDK they decide whether pages can be edited in the dialog and whether it opens in
     * editing mode.
     */
    public static ThumbnailsDialogFragment newInstance(boolean readOnly, boolean editMode, Bundle args) {
        ThumbnailsDialogFragment fragment = new ThumbnailsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPdfViewCtrl(PDFViewCtrl pdfViewCtrl) {
        this.pdfViewCtrl = pdfViewCtrl;
    }

    public void setOnThumbnailClickListener(OnThumbnailClickListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(requireContext());
        titleView.setText(title);
        root.addView(titleView);
        final PDFDoc doc = pdfViewCtrl != null ? pdfViewCtrl.getDoc() : null;
        final int size = (int) (120 * getResources().getDisplayMetrics().density);
        GridView grid = new GridView(requireContext());
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(size);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return doc != null ? doc.getPageCount() : 0;
            }

            @Override
            public Object getItem(int position) {
                return position + 1;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
                image.setLayoutParams(new GridView.LayoutParams(size, size));
                image.setImageBitmap(doc.renderPage(position + 1, size, size));
                image.setContentDescription(String.valueOf(position + 1));
                return image;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            pdfViewCtrl.setCurrentPage(position + 1);
            if (listener != null) listener.onThumbnailClicked(position + 1, false);
            dismiss();
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }
}
