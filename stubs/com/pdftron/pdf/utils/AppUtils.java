// Stand-in for PDFTron's SDK (com.pdftron.pdf.utils.AppUtils): PDFTron's SDK is not served.
package com.pdftron.pdf.utils;

import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.config.PDFViewCtrlConfig;

public class AppUtils {

    public static void setupPDFViewCtrl(PDFViewCtrl pdfViewCtrl, PDFViewCtrlConfig config) {
        pdfViewCtrl.setClientBackgroundColor(config.getClientBackgroundColor());
    }
}
