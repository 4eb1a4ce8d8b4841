// Stand-in for PDFTron's SDK (com.pdftron.pdf.tools.TextHighlighter): PDFTron's SDK is not served.
// Nothing is highlighted by hand here; the tool only stands as the text highlighter mode.
package com.pdftron.pdf.tools;

public class TextHighlighter extends Tool {

    TextHighlighter(ToolManager toolManager) {
        super(toolManager);
    }

    @Override
    public ToolManager.ToolMode getToolMode() {
        return ToolManager.ToolMode.TEXT_HIGHLIGHTER;
    }
}
