// Stand-in for PDFTron's SDK (com.pdftron.pdf.TextSearchResult): PDFTron's SDK is not served. One
// hit of a text search: its page, the text found and the line around it, and the boxes to
// highlight, as fractions of the page's width and height from its top left corner.
package com.pdftron.pdf;

import android.graphics.RectF;

import java.util.List;

public class TextSearchResult {
    private final int pageNum;
    private final String resultStr;
    private final String ambientStr;
    private final List<RectF> highlights;

    public TextSearchResult(int pageNum, String resultStr, String ambientStr, List<RectF> highlights) {
        this.pageNum = pageNum;
        this.resultStr = resultStr;
        this.ambientStr = ambientStr;
        this.highlights = highlights;
    }

    /** Counted from 1. */
    public int getPageNum() {
        return pageNum;
    }

    public String getResultStr() {
        return resultStr;
    }

    public String getAmbientStr() {
        return ambientStr;
    }

    public List<RectF> getHighlights() {
        return highlights;
    }
}
