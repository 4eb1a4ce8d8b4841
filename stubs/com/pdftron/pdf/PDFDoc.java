// Stand-in for PDFTron's SDK (com.pdftron.pdf.PDFDoc): PDFTron's SDK is not served, so the called
// members are written here and hand the work on to Apache PDFBox: opening a document from its
// bytes or a file, page count, drawing a page, page text search, links and bookmarks.
package com.pdftron.pdf;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.pdftron.common.PDFNetException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PDFDoc {

    private final byte[] bytes;
    private final String fileName;
    private PDDocument document;
    private long totalRemoteBytes = -1;
    private long downloadedBytes;

    /** Opens a document from its bytes; one that needs a password waits for initStdSecurityHandler. */
    public PDFDoc(byte[] buf) throws PDFNetException {
        this(buf, "");
    }

    public PDFDoc(String filepath) throws PDFNetException {
        this(readFile(filepath), filepath);
    }

    private PDFDoc(byte[] buf, String fileName) throws PDFNetException {
        this.bytes = buf;
        this.fileName = fileName;
        try {
            document = PDDocument.load(buf);
        } catch (InvalidPasswordException e) {
            document = null;
        } catch (IOException e) {
            throw new PDFNetException("The document can't be read", e);
        }
    }

    /** Opens a password protected document; false when the password doesn't fit. */
    public boolean initStdSecurityHandler(String password) {
        if (document != null) return true;
        try {
            document = PDDocument.load(bytes, password);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The file it was opened from; empty for a document opened from bytes. */
    public String getFileName() {
        return fileName;
    }

    public int getPageCount() {
        return document != null ? document.getNumberOfPages() : 0;
    }

    /** True for a document loaded from a web address. */
    public boolean hasDownloader() {
        // Here this becomes true only after openUrlAsync has fetched the whole file and set the
        // byte counts, whereas in PDFTron a document opened from a web address has a downloader
        // while it is still arriving.
        return totalRemoteBytes >= 0;
    }

    public long getTotalRemoteByteCount() {
        return Math.max(totalRemoteBytes, 0);
    }

    public long getDownloadedByteCount() {
        return downloadedBytes;
    }

    void setDownloadedBytes(long downloaded, long total) {
        downloadedBytes = downloaded;
        totalRemoteBytes = total;
    }

    public void close() {
        try {
            if (document != null) document.close();
        } catch (IOException ignored) {
        }
        document = null;
    }

    // --- the work the stand-in's views need ---

    /** Width over height of the page (counted from 1). */
    public float getPageAspectRatio(int pageNum) {
        PDRectangle box = pageBox(pageNum);
        return box.getWidth() / box.getHeight();
    }

    /** Draws the page to fit within the size given, keeping its proportions. */
    public synchronized Bitmap renderPage(int pageNum, int maxWidth, int maxHeight) {
        // PDFTron's PDFDoc has no such member and draws pages through separate classes such as
        // PDFDraw; here PDFBox renders the page and the result is converted into an Android
        // bitmap.
        PDRectangle box = pageBox(pageNum);
        float scale = Math.min(maxWidth / box.getWidth(), maxHeight / box.getHeight());
        try {
            BufferedImage image = new PDFRenderer(requireDocument()).renderImage(pageNum - 1, scale);
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (IOException e) {
            throw new IllegalStateException("Page " + pageNum + " can't be drawn", e);
        }
    }

    /** Every hit of the text on the pages, case ignored, in page order. */
    public synchronized List<TextSearchResult> findText(String pattern) {
        // PDFTron runs text search through its separate TextSearch class instead of a PDFDoc
        // member; here PDFBox extracts each page's text and the search matches it with case
        // ignored.
        List<TextSearchResult> results = new ArrayList<>();
        if (pattern == null || pattern.isEmpty() || document == null) return results;
        String needle = pattern.toLowerCase(Locale.ROOT);
        for (int page = 1; page <= getPageCount(); page++) {
            if (Thread.currentThread().isInterrupted()) break;
            List<Object[]> chars = pageChars(page);
            StringBuilder text = new StringBuilder();
            for (Object[] c : chars) text.append((char) c[0]);
            String haystack = text.toString().toLowerCase(Locale.ROOT);
            int from = haystack.indexOf(needle);
            while (from >= 0) {
                int to = from + needle.length();
                List<RectF> boxes = new ArrayList<>();
                for (int i = from; i < to; i++) {
                    RectF box = (RectF) chars.get(i)[1];
                    if (box.width() <= 0) continue;
                    RectF last = boxes.isEmpty() ? null : boxes.get(boxes.size() - 1);
                    if (last != null && Math.abs(last.top - box.top) < box.height() / 2) {
                        last.union(box);
                    } else {
                        boxes.add(new RectF(box));
                    }
                }
                int lineStart = Math.max(0, text.lastIndexOf("\n", from) + 1);
                int lineEnd = text.indexOf("\n", to);
                String ambient = text.substring(lineStart, lineEnd < 0 ? text.length() : lineEnd);
                results.add(new TextSearchResult(page, text.substring(from, to), ambient, boxes));
                from = haystack.indexOf(needle, to);
            }
        }
        return results;
    }

    /** The link at a point of the page, given as fractions of its width and height from the top left. */
    public synchronized Annot getLinkAt(int pageNum, float x, float y) {
        PDRectangle box = pageBox(pageNum);
        float pageX = box.getLowerLeftX() + x * box.getWidth();
        float pageY = box.getUpperRightY() - y * box.getHeight();
        try {
            PDDocument doc = requireDocument();
            for (PDAnnotation annotation : doc.getPage(pageNum - 1).getAnnotations()) {
                if (!(annotation instanceof PDAnnotationLink)) continue;
                PDAnnotationLink link = (PDAnnotationLink) annotation;
                PDRectangle rect = link.getRectangle();
                if (rect == null || !rect.contains(pageX, pageY)) continue;
                PDAction action = link.getAction();
                PDDestination destination = link.getDestination();
                if (action instanceof PDActionURI) {
                    return new Annot(((PDActionURI) action).getURI(), 0);
                } else if (action instanceof PDActionGoTo) {
                    destination = ((PDActionGoTo) action).getDestination();
                }
                if (destination instanceof PDPageDestination) {
                    int target = ((PDPageDestination) destination).retrievePageNumber();
                    if (target >= 0) return new Annot(null, target + 1);
                }
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    /** The document's bookmarks (its outline), in order, nested ones after their parent. */
    public synchronized List<Bookmark> getBookmarks() {
        // PDFTron's PDFDoc instead hands out the first bookmark, which links to its siblings and
        // children; this flattens the outline into one list, and a bookmark whose page can't be
        // found gets page 0.
        List<Bookmark> bookmarks = new ArrayList<>();
        if (document == null) return bookmarks;
        PDDocumentOutline outline = document.getDocumentCatalog().getDocumentOutline();
        if (outline != null) addBookmarks(outline.children(), bookmarks);
        return bookmarks;
    }

    private void addBookmarks(Iterable<PDOutlineItem> items, List<Bookmark> into) {
        for (PDOutlineItem item : items) {
            int page = 0;
            try {
                PDPage target = item.findDestinationPage(document);
                if (target != null) page = document.getPages().indexOf(target) + 1;
            } catch (IOException ignored) {
            }
            into.add(new Bookmark(item.getTitle(), page));
            addBookmarks(item.children(), into);
        }
    }

    /** Each character of the page with its box, as fractions of the page from its top left. */
    private List<Object[]> pageChars(int pageNum) {
        final List<Object[]> chars = new ArrayList<>();
        final PDRectangle box = pageBox(pageNum);
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> positions) {
                    for (TextPosition position : positions) {
                        String unicode = position.getUnicode();
                        if (unicode == null) continue;
                        float left = position.getXDirAdj() / box.getWidth();
                        float top = (position.getYDirAdj() - position.getHeightDir()) / box.getHeight();
                        float right = left + position.getWidthDirAdj() / box.getWidth();
                        float bottom = position.getYDirAdj() / box.getHeight();
                        for (int i = 0; i < unicode.length(); i++) {
                            chars.add(new Object[]{unicode.charAt(i), new RectF(left, top, right, bottom)});
                        }
                    }
                }

                @Override
                protected void writeWordSeparator() {
                    chars.add(new Object[]{' ', new RectF()});
                }

                @Override
                protected void writeLineSeparator() {
                    chars.add(new Object[]{'\n', new RectF()});
                }
            };
            stripper.setStartPage(pageNum);
            stripper.setEndPage(pageNum);
            stripper.setSortByPosition(true);
            stripper.writeText(requireDocument(), new StringWriter());
        } catch (IOException e) {
            chars.clear();
        }
        return chars;
    }

    private PDRectangle pageBox(int pageNum) {
        PDPage page = requireDocument().getPage(pageNum - 1);
        PDRectangle box = page.getCropBox();
        return box != null ? box : page.getMediaBox();
    }

    private PDDocument requireDocument() {
        if (document == null) throw new IllegalStateException("The document is closed or locked");
        return document;
    }

    private static byte[] readFile(String filepath) throws PDFNetException {
        try {
            return Files.readAllBytes(new File(filepath).toPath());
        } catch (IOException e) {
            throw new PDFNetException("The file can't be read: " + filepath, e);
        }
    }
}
