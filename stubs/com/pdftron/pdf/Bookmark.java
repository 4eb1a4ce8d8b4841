// Stand-in for PDFTron's SDK (com.pdftron.pdf.Bookmark): PDFTron's SDK is not served. A bookmark
// (outline entry) of a document: its title and the page it leads to.
package com.pdftron.pdf;

public class Bookmark {
    private final String title;
    private final int pageNumber;

    public Bookmark(String title, int pageNumber) {
        this.title = title;
        this.pageNumber = pageNumber;
    }

    public String getTitle() {
        return title;
    }

    /** The page it leads to, counted from 1. */
    public int getPageNumber() {
        return pageNumber;
    }
}
