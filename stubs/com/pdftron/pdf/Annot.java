// Stand-in for PDFTron's SDK (com.pdftron.pdf.Annot): PDFTron's SDK is not served. Here an
// annotation is a link of a page: a web address (custom data "url") or a page it leads to.
package com.pdftron.pdf;

public class Annot {
    private final String url;
    private final int destinationPage;

    public Annot(String url, int destinationPage) {
        this.url = url;
        this.destinationPage = destinationPage;
    }

    /** The value stored under the key; a link's web address is stored under "url". */
    public String getCustomData(String key) {
        return "url".equals(key) ? url : null;
    }

    /** The page a link leads to, counted from 1; 0 when it leads to none. */
    public int getDestinationPage() {
        return destinationPage;
    }
}
