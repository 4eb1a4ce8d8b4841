// Stand-in for PDFTron's SDK (com.pdftron.pdf.utils.ViewerUtils): PDFTron's SDK is not served.
// Opens a local PDF file and shows it in a PDFViewCtrl.
package com.pdftron.pdf.utils;

import android.content.Context;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;

public class ViewerUtils {

    /** The document of the file, or null when it can't be read. */
    public static PDFDoc openPDFFile(Context context, String filePath) {
        try {
            return new PDFDoc(filePath);
        } catch (PDFNetException e) {
            return null;
        }
    }

    /**
     * Shows the document; with fitPage the page is fitted to the view. Nothing edits documents
     * here, so readOnly changes nothing. A null document is ignored.
     */
    public static void setPdfDoc(PDFViewCtrl pdfViewCtrl, PDFDoc doc, boolean readOnly, boolean fitPage) {
        if (doc == null) return;
        try {
            pdfViewCtrl.setDoc(doc);
        } catch (PDFNetException e) {
            return;
        }
        if (fitPage) pdfViewCtrl.setPageViewMode(PDFViewCtrl.PageViewMode.FIT_PAGE);
    }
}
