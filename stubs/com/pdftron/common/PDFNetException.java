// Stand-in for PDFTron's SDK (com.pdftron.common.PDFNetException): PDFTron's SDK is not served, so
// its few called members are written here; the document work is done with Apache PDFBox.
package com.pdftron.common;

/** Thrown when a document can't be opened or read. */
public class PDFNetException extends Exception {
    public PDFNetException(String message, Throwable cause) {
        super(message, cause);
    }
}
