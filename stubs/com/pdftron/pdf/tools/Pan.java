// Stand-in for PDFTron's SDK (com.pdftron.pdf.tools.Pan): PDFTron's SDK is not served. The pan
// tool follows a tapped link: the annotation listener may take it (a web address), otherwise a
// link to a page turns to that page.
package com.pdftron.pdf.tools;

import android.os.Bundle;
import android.view.MotionEvent;

import com.pdftron.pdf.Annot;
import com.pdftron.pdf.PDFViewCtrl;

public class Pan extends Tool {

    Pan(ToolManager toolManager) {
        super(toolManager);
    }

    @Override
    public ToolManager.ToolMode getToolMode() {
        return ToolManager.ToolMode.PAN;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        PDFViewCtrl pdfViewCtrl = toolManager.getPDFViewCtrl();
        Annot annot = pdfViewCtrl.getAnnotationAt((int) e.getX(), (int) e.getY());
        if (annot == null) return false;
        ToolManager.BasicAnnotationListener listener = toolManager.getBasicAnnotationListener();
        if (listener != null && listener.onInterceptAnnotationHandling(annot, new Bundle(), getToolMode())) {
            return true;
        }
        return annot.getDestinationPage() > 0 && pdfViewCtrl.setCurrentPage(annot.getDestinationPage());
    }
}
