// Stand-in for PDFTron's SDK (com.pdftron.pdf.config.PDFViewCtrlConfig): PDFTron's SDK is not
// served. Settings applied to a PDFViewCtrl through AppUtils.setupPDFViewCtrl.
package com.pdftron.pdf.config;

import android.content.Context;
import android.graphics.Color;

public class PDFViewCtrlConfig {

    private int clientBackgroundColor = Color.LTGRAY;

    public static PDFViewCtrlConfig getDefaultConfig(Context context) {
        return new PDFViewCtrlConfig();
    }

    /** The colour around the pages. */
    public PDFViewCtrlConfig setClientBackgroundColor(int color) {
        clientBackgroundColor = color;
        return this;
    }

    public int getClientBackgroundColor() {
        return clientBackgroundColor;
    }
}
