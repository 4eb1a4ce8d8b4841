// Stand-in for PDFTron's SDK (com.pdftron.pdf.controls.SearchResultsView): PDFTron's SDK is not
// served. Searches the whole document of its PDFViewCtrl in the background (PDFDoc.findText) and
// lists the hits; the first hit found and a picked one go to its listener.
package com.pdftron.pdf.controls;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.TextSearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsView extends LinearLayout {

    public interface SearchResultsListener {
        void onSearchResultFound(TextSearchResult result);

        void onSearchResultClicked(TextSearchResult result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<TextSearchResult> results = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private PDFViewCtrl pdfViewCtrl;
    private SearchResultsListener listener;
    private String searchPattern = "";
    private Thread searchThread;
    private int searchGeneration;

    public SearchResultsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) listener.onSearchResultClicked(results.get(position));
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPdfViewCtrl(PDFViewCtrl pdfViewCtrl) {
        this.pdfViewCtrl = pdfViewCtrl;
    }

    public PDFDoc getDoc() {
        return pdfViewCtrl != null ? pdfViewCtrl.getDoc() : null;
    }

    public void setSearchResultsListener(SearchResultsListener listener) {
        this.listener = listener;
    }

    public String getSearchPattern() {
        return searchPattern;
    }

    /** True while a search runs. */
    public boolean isActive() {
        return searchThread != null;
    }

    public void cancelGetResult() {
        searchGeneration++;
        if (searchThread != null) searchThread.interrupt();
        searchThread = null;
    }

    /** Clears the pattern and the listed hits. */
    public void reset() {
        cancelGetResult();
        searchPattern = "";
        results.clear();
        adapter.clear();
    }

    public void findText(String pattern) {
        reset();
        searchPattern = pattern;
        final PDFDoc doc = getDoc();
        if (doc == null || pattern.isEmpty()) return;
        final int generation = searchGeneration;
        searchThread = new Thread(() -> {
            final List<TextSearchResult> found = doc.findText(pattern);
            mainHandler.post(() -> {
                if (generation != searchGeneration) return;
                searchThread = null;
                results.addAll(found);
                for (TextSearchResult result : found) {
                    adapter.add(result.getPageNum() + ": " + result.getAmbientStr());
                }
                if (!found.isEmpty() && listener != null) listener.onSearchResultFound(found.get(0));
            });
        });
        searchThread.start();
    }
}
