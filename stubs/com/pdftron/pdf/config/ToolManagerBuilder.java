// Stand-in for PDFTron's SDK (com.pdftron.pdf.config.ToolManagerBuilder): PDFTron's SDK is not
// served. Builds the ToolManager of a PDFViewCtrl.
package com.pdftron.pdf.config;

import android.app.Activity;

import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.tools.ToolManager;

public class ToolManagerBuilder {

    private boolean autoSelect = true;

    public static ToolManagerBuilder from() {
        return new ToolManagerBuilder();
    }

    /** Whether a tapped annotation is selected; nothing is selected in this stand-in either way. */
    public ToolManagerBuilder setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
        return this;
    }

    public ToolManager build(Activity activity, PDFViewCtrl pdfViewCtrl) {
        return new ToolManager(pdfViewCtrl);
    }
}
