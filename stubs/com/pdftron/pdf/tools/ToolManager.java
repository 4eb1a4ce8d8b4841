// Stand-in for PDFTron's SDK (com.pdftron.pdf.tools.ToolManager): PDFTron's SDK is not served, so
// the called members are written here. It holds the PDFViewCtrl's current tool and listeners: a
// tap goes first to the pre-tool listener, then to the tool; a key release to the pre-tool listener.
package com.pdftron.pdf.tools;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pdftron.pdf.Annot;
import com.pdftron.pdf.PDFViewCtrl;

public class ToolManager {

    public enum ToolMode {PAN, TEXT_HIGHLIGHTER}

    /** What a tool answers to. */
    public interface Tool {
        ToolMode getToolMode();

        boolean onSingleTapConfirmed(MotionEvent e);
    }

    /** Sees taps and key releases before the tool; true consumes them. */
    public interface PreToolManagerListener {
        boolean onSingleTapConfirmed(MotionEvent e);

        boolean onKeyUp(int keyCode, KeyEvent event);
    }

    public interface BasicAnnotationListener {
        void onAnnotationSelected(Annot annot, int pageNum);

        void onAnnotationUnselected();

        /** True when the listener handles the annotation itself. */
        boolean onInterceptAnnotationHandling(Annot annot, Bundle extra, ToolMode toolMode);

        boolean onInterceptDialog(AlertDialog dialog);
    }

    private final PDFViewCtrl pdfViewCtrl;
    private Tool tool;
    private PreToolManagerListener preToolManagerListener;
    private BasicAnnotationListener basicAnnotationListener;

    public ToolManager(PDFViewCtrl pdfViewCtrl) {
        this.pdfViewCtrl = pdfViewCtrl;
        this.tool = createTool(ToolMode.PAN, null);
        pdfViewCtrl.setToolManager(this);
    }

    public PDFViewCtrl getPDFViewCtrl() {
        return pdfViewCtrl;
    }

    public Tool getTool() {
        return tool;
    }

    public void setTool(Tool tool) {
        this.tool = tool;
    }

    public Tool createTool(ToolMode mode, Tool previousTool) {
        return mode == ToolMode.TEXT_HIGHLIGHTER ? new TextHighlighter(this) : new Pan(this);
    }

    public void setPreToolManagerListener(PreToolManagerListener listener) {
        preToolManagerListener = listener;
    }

    public void setBasicAnnotationListener(BasicAnnotationListener listener) {
        basicAnnotationListener = listener;
    }

    public BasicAnnotationListener getBasicAnnotationListener() {
        return basicAnnotationListener;
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (preToolManagerListener != null && preToolManagerListener.onSingleTapConfirmed(e)) return true;
        return tool != null && tool.onSingleTapConfirmed(e);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return preToolManagerListener != null && preToolManagerListener.onKeyUp(keyCode, event);
    }
}
