// Stand-in for PDFTron's SDK (com.pdftron.pdf.tools.Tool): PDFTron's SDK is not served. The base
// of the tools; nothing edits annotations here, so no tool is ever editing one.
package com.pdftron.pdf.tools;

import android.view.MotionEvent;

public abstract class Tool implements ToolManager.Tool {

    protected final ToolManager toolManager;

    protected Tool(ToolManager toolManager) {
        this.toolManager = toolManager;
    }

    public boolean isEditingAnnot() {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }
}
