package com.github.barteksc.pdfviewer.exception;

/**
 * A page could not be opened or drawn; carries the index of the page.
 */
public class PageRenderingException extends Exception {
    private final int page;

    public PageRenderingException(int page, Throwable cause) {
        super(cause);
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
