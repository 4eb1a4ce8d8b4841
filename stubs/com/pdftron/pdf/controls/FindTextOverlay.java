// Stand-in for PDFTron's SDK (com.pdftron.pdf.controls.FindTextOverlay): PDFTron's SDK is not
// served. Finds the query in the document of its PDFViewCtrl in the background (PDFDoc.findText)
// and shows the first hit from the page given on with its highlight; touches pass through it.
package com.pdftron.pdf.controls;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.TextSearchResult;

import java.util.List;

public class FindTextOverlay extends View {

    /**
     * Nothing in this stub calls onNextResult or onPreviousResult, because it has no next and
     * previous buttons; PDFTron's overlay steps from hit to hit with such buttons.
     */
    public interface FindTextOverlayListener {
        void onSearchStarted();

        void onSearchCompleted();

        void onNextResult(boolean useFullText);

        void onPreviousResult(boolean useFullText);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PDFViewCtrl pdfViewCtrl;
    private FindTextOverlayListener listener;
    private String searchQuery = "";
    private Thread searchThread;
    private int searchGeneration;

    public FindTextOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPdfViewCtrl(PDFViewCtrl pdfViewCtrl) {
        this.pdfViewCtrl = pdfViewCtrl;
    }

    public void setFindTextOverlayListener(FindTextOverlayListener listener) {
        this.listener = listener;
    }

    public void setSearchQuery(String query) {
        searchQuery = query != null ? query : "";
    }

    /** Searches the query from the current page on. */
    public void submitQuery() {
        if (pdfViewCtrl != null) searchFromPage(searchQuery, pdfViewCtrl.getCurrentPage());
    }

    /** Takes the text as the query; submitQuery searches it. */
    public void searchText(String text) {
        setSearchQuery(text);
    }

    public void searchFromPage(String text, final int page) {
        cancelSearch();
        setSearchQuery(text);
        final PDFDoc doc = pdfViewCtrl != null ? pdfViewCtrl.getDoc() : null;
        if (doc == null || searchQuery.isEmpty()) return;
        final String query = searchQuery;
        final int generation = searchGeneration;
        if (listener != null) listener.onSearchStarted();
        searchThread = new Thread(() -> {
            List<TextSearchResult> found = doc.findText(query);
            TextSearchResult hit = null;
            for (TextSearchResult result : found) {
                if (result.getPageNum() >= page) {
                    hit = result;
                    break;
                }
            }
            if (hit == null && !found.isEmpty()) hit = found.get(0);
            final TextSearchResult shown = hit;
            mainHandler.post(() -> {
                if (generation != searchGeneration) return;
                searchThread = null;
                if (shown != null) pdfViewCtrl.highlightFullTextSearchResult(shown);
                if (listener != null) listener.onSearchCompleted();
            });
        });
        searchThread.start();
    }

    public void highlightResult(TextSearchResult result) {
        if (pdfViewCtrl != null) pdfViewCtrl.highlightFullTextSearchResult(result);
    }

    public void refreshHighlights() {
        if (pdfViewCtrl != null) pdfViewCtrl.update();
    }

    public void cancelSearch() {
        searchGeneration++;
        if (searchThread != null) searchThread.interrupt();
        searchThread = null;
    }

    /** Removes the highlights of the last search. */
    public void resetSearch() {
        if (pdfViewCtrl != null) pdfViewCtrl.cancelFindText();
    }
}
