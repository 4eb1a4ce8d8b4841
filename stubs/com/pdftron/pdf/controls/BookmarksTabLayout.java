// Stand-in for PDFTron's SDK (com.pdftron.pdf.controls.BookmarksTabLayout): PDFTron's SDK is not
// served; only the listener of its tabs is called.
package com.pdftron.pdf.controls;

import com.pdftron.pdf.Annot;
import com.pdftron.pdf.Bookmark;
import com.pdftron.pdf.PDFDoc;

public class BookmarksTabLayout {

    public interface BookmarksTabsListener {
        void onOutlineClicked(Bookmark parent, Bookmark bookmark);

        void onAnnotationClicked(Annot annot, int pageNum);

        void onExportAnnotations(PDFDoc pdfDoc);

        void onUserBookmarkClicked(int pageNum);
    }
}
