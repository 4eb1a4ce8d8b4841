// Stand-in for pdfium-android's com.shockwave.pdfium.PdfiumCore: the real one calls pdfium's native
// library, which can't load here. It keeps the members the app calls and hands the work on to
// Apache PDFBox: opening a document (its bytes read through the registered BytesReader, which
// decrypts stored issues), page count and sizes, text and its positions, links, outline, metadata
// and drawing a page into a Bitmap. Linearized (progressive) loading is kept whole-file: the
// document and its pages count as available once the callback reports every byte downloaded.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PdfiumCore {

    /** Supplies the bytes of a document (decrypted where stored encrypted). */
    public interface BytesReader {
        byte[] readBytes(long offset, long size);
    }

    /**
     * Receives the requests of a linearized load: a asks for a range the document needs, b for a
     * range a page needs, c answers whether a range is already downloaded.
     */
    public interface a_2 {
        void a(long offset, long size);

        void b(long offset, long size);

        boolean c(long offset, long size);
    }

    /** One character of a page's text and its box in page coordinates (origin bottom-left). */
    static final class PageChar {
        final char character;
        final RectF box;

        PageChar(char character, RectF box) {
            this.character = character;
            this.box = box;
        }
    }

    private static final Object lock = new Object();

    private final int currentDpi;
    private final Map<ParcelFileDescriptor, BytesReader> localReaders = new ConcurrentHashMap<>();
    private BytesReader linearizedReader;
    private a_2 docAvailCallback;
    private final Map<com.shockwave.pdfium.a_2, Long> availLengths = new ConcurrentHashMap<>();

    public PdfiumCore(Context context) {
        currentDpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    // --- data callbacks ---

    public void addLocalDocDataCallback(ParcelFileDescriptor fd, BytesReader reader) {
        if (fd != null && reader != null) localReaders.put(fd, reader);
    }

    public void removeLocalDocDataCallback(BytesReader reader) {
        if (reader != null) localReaders.values().remove(reader);
    }

    public void setLinearizedDocDataCallback(BytesReader reader) {
        linearizedReader = reader;
    }

    public void setDocAvailCallback(a_2 callback) {
        docAvailCallback = callback;
    }

    // --- opening and closing ---

    public PdfDocument newDocument(ParcelFileDescriptor fd) {
        return newDocument(fd, null);
    }

    /** Like pdfium's native side, a document that can't be read throws an undeclared IOException. */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) {
        try {
            BytesReader reader = localReaders.get(fd);
            if (reader == null) reader = linearizedReader;
            byte[] bytes = reader != null ? readAll(reader, fd.getStatSize()) : readFile(fd);
            PdfDocument document = open(bytes, password);
            document.b = fd;
            return document;
        } catch (IOException e) {
            throw PdfiumCore.<RuntimeException>sneaky(e);
        }
    }

    public com.shockwave.pdfium.a_2 createAvailObject(ParcelFileDescriptor fd, long totalLength) {
        com.shockwave.pdfium.a_2 avail = new com.shockwave.pdfium.a_2();
        avail.b = fd;
        availLengths.put(avail, totalLength);
        return avail;
    }

    public void destroyAvaliabilityObject(com.shockwave.pdfium.a_2 avail) {
        if (avail != null) availLengths.remove(avail);
    }

    /** True while more data is needed before the document opens; the range is then requested through a. */
    public boolean loadNextDocSegment(com.shockwave.pdfium.a_2 avail) {
        long length = lengthOf(avail);
        if (docAvailCallback != null && !docAvailCallback.c(0, length)) {
            docAvailCallback.a(0, length);
            return true;
        }
        return false;
    }

    public boolean isPageAvailable(com.shockwave.pdfium.a_2 avail, int pageIndex) {
        return docAvailCallback == null || docAvailCallback.c(0, lengthOf(avail));
    }

    public void loadNextPageSegment(com.shockwave.pdfium.a_2 avail, int pageIndex) {
        if (docAvailCallback != null) docAvailCallback.b(0, lengthOf(avail));
    }

    public PdfDocument getDocument(com.shockwave.pdfium.a_2 avail, String password) {
        try {
            byte[] bytes = linearizedReader != null
                    ? readAll(linearizedReader, lengthOf(avail))
                    : readFile(avail.b);
            PdfDocument document = open(bytes, password);
            document.b = avail.b;
            return document;
        } catch (IOException e) {
            throw PdfiumCore.<RuntimeException>sneaky(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public void closeDocument(c_2 doc) {
        synchronized (lock) {
            PdfDocument document = (PdfDocument) doc;
            document.c.clear();
            document.d.clear();
            document.pageChars.clear();
            try {
                if (document.document != null) document.document.close();
            } catch (IOException ignored) {
            }
            document.document = null;
            if (document.b != null) {
                try {
                    document.b.close();
                } catch (IOException ignored) {
                }
                document.b = null;
            }
        }
    }

    // --- pages ---

    public int getPageCount(c_2 doc) {
        synchronized (lock) {
            return docOf(doc).getNumberOfPages();
        }
    }

    public long openPage(c_2 doc, int pageIndex) {
        synchronized (lock) {
            docOf(doc).getPage(pageIndex);
            doc.c.put(pageIndex, (long) pageIndex + 1);
            return pageIndex + 1;
        }
    }

    public void closePage(c_2 doc, int pageIndex) {
        doc.c.remove(pageIndex);
    }

    /** Page size in pixels at the screen's density, as pdfium gives it. */
    public Size getPageSize(c_2 doc, int index) {
        synchronized (lock) {
            PDRectangle box = pageBox(doc, index);
            float width = box.getWidth();
            float height = box.getHeight();
            int rotation = docOf(doc).getPage(index).getRotation();
            if (rotation % 180 != 0) {
                float swap = width;
                width = height;
                height = swap;
            }
            return new Size(pointsToPixels(width), pointsToPixels(height));
        }
    }

    public void renderPageBitmap(c_2 doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        synchronized (lock) {
            PDDocument document = docOf(doc);
            PDRectangle box = pageBox(doc, pageIndex);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.setColor(Color.WHITE);
            graphics.fillRect(startX, startY, drawSizeX, drawSizeY);
            graphics.translate(startX, startY);
            graphics.scale(drawSizeX / box.getWidth(), drawSizeY / box.getHeight());
            try {
                PDFRenderer renderer = new PDFRenderer(document);
                renderer.renderPageToGraphics(pageIndex, graphics, 1f);
            } catch (IOException e) {
                throw new IllegalStateException("Page " + pageIndex + " can't be drawn", e);
            } finally {
                graphics.dispose();
            }
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
    }

    // --- text ---

    public long openPageText(c_2 doc, int pageIndex) {
        synchronized (lock) {
            pageChars((PdfDocument) doc, pageIndex);
            doc.d.put(pageIndex, (long) pageIndex + 1);
            return pageIndex + 1;
        }
    }

    public void closePageText(c_2 doc, int pageIndex) {
        doc.d.remove(pageIndex);
        ((PdfDocument) doc).pageChars.remove(pageIndex);
    }

    public int getPageCharsCount(c_2 doc, int pageIndex) {
        synchronized (lock) {
            return pageChars((PdfDocument) doc, pageIndex).size();
        }
    }

    public String getText(c_2 doc, int pageIndex, int startIndex, int length) {
        synchronized (lock) {
            List<PageChar> chars = pageChars((PdfDocument) doc, pageIndex);
            StringBuilder text = new StringBuilder();
            int end = Math.min(chars.size(), startIndex + length);
            for (int i = Math.max(0, startIndex); i < end; i++) {
                text.append(chars.get(i).character);
            }
            return text.toString();
        }
    }

    /** Boxes of the characters in the range, in page coordinates (top above bottom). */
    public RectF[] getTextRects(c_2 doc, int pageIndex, int startIndex, int length) {
        synchronized (lock) {
            List<PageChar> chars = pageChars((PdfDocument) doc, pageIndex);
            List<RectF> rects = new ArrayList<>();
            int end = Math.min(chars.size(), startIndex + length);
            for (int i = Math.max(0, startIndex); i < end; i++) {
                RectF box = chars.get(i).box;
                if (box.width() > 0) rects.add(new RectF(box));
            }
            return rects.toArray(new RectF[0]);
        }
    }

    public int getCharIndexAtPos(c_2 doc, int pageIndex, double x, double y) {
        synchronized (lock) {
            List<PageChar> chars = pageChars((PdfDocument) doc, pageIndex);
            for (int i = 0; i < chars.size(); i++) {
                RectF box = chars.get(i).box;
                if (x >= box.left && x <= box.right && y <= box.top && y >= box.bottom) return i;
            }
            return -1;
        }
    }

    // --- coordinates ---

    public PointF mapDeviceCoordsToPage(c_2 doc, int pageIndex, int startX, int startY, int sizeX,
                                        int sizeY, int rotate, int deviceX, int deviceY) {
        synchronized (lock) {
            PDRectangle box = pageBox(doc, pageIndex);
            // This stub ignores rotate and maps as if the page were unrotated, whereas pdfium's
            // device-to-page mapping applies the given rotation. For example, a 612x792 box shown
            // at 0,0 in 306x396 maps device 153,198 to page 306,396 whatever rotate is.
            float x = (deviceX - startX) * box.getWidth() / sizeX;
            float y = box.getHeight() - (deviceY - startY) * box.getHeight() / sizeY;
            return new PointF(x, y);
        }
    }

    public Point mapPageCoordsToDevice(c_2 doc, int pageIndex, int startX, int startY, int sizeX,
                                       int sizeY, int rotate, double pageX, double pageY) {
        synchronized (lock) {
            PDRectangle box = pageBox(doc, pageIndex);
            // As in mapDeviceCoordsToPage, this stub ignores rotate, while pdfium's page-to-device
            // mapping applies it. Coordinates are only scaled and flipped vertically about the
            // page box height.
            int x = startX + (int) Math.round(pageX * sizeX / box.getWidth());
            int y = startY + (int) Math.round((box.getHeight() - pageY) * sizeY / box.getHeight());
            return new Point(x, y);
        }
    }

    public RectF mapRectToDevice(c_2 doc, int pageIndex, int startX, int startY, int sizeX,
                                 int sizeY, int rotate, RectF coords) {
        Point leftTop = mapPageCoordsToDevice(doc, pageIndex, startX, startY, sizeX, sizeY, rotate,
                coords.left, coords.top);
        Point rightBottom = mapPageCoordsToDevice(doc, pageIndex, startX, startY, sizeX, sizeY, rotate,
                coords.right, coords.bottom);
        return new RectF(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y);
    }

    /** Simple integer point, as pdfium's mapping gives it. */
    public static final class Point {
        public final int x;
        public final int y;

        Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    // --- links, outline, metadata ---

    public List<PdfDocument.Link> getPageLinksInDeviceCoordinates(c_2 doc, int pageIndex, RectF bounds) {
        synchronized (lock) {
            PDDocument document = docOf(doc);
            List<PdfDocument.Link> links = new ArrayList<>();
            try {
                for (PDAnnotation annotation : document.getPage(pageIndex).getAnnotations()) {
                    if (!(annotation instanceof PDAnnotationLink)) continue;
                    PDAnnotationLink link = (PDAnnotationLink) annotation;
                    PDRectangle rect = link.getRectangle();
                    if (rect == null) continue;
                    RectF pageRect = new RectF(rect.getLowerLeftX(), rect.getUpperRightY(),
                            rect.getUpperRightX(), rect.getLowerLeftY());
                    RectF deviceRect = mapRectToDevice(doc, pageIndex, (int) bounds.left, (int) bounds.top,
                            (int) bounds.width(), (int) bounds.height(), 0, pageRect);
                    deviceRect.sort();
                    Integer target = null;
                    String uri = null;
                    PDAction action = link.getAction();
                    PDDestination destination = link.getDestination();
                    if (action instanceof PDActionURI) {
                        uri = ((PDActionURI) action).getURI();
                    } else if (action instanceof PDActionGoTo) {
                        destination = ((PDActionGoTo) action).getDestination();
                    }
                    if (destination instanceof PDPageDestination) {
                        int number = ((PDPageDestination) destination).retrievePageNumber();
                        if (number >= 0) target = number;
                    }
                    links.add(new PdfDocument.Link(deviceRect, target, uri));
                }
            } catch (IOException e) {
                return Collections.emptyList();
            }
            return links;
        }
    }

    public List<PdfDocument.Bookmark> getTableOfContents(c_2 doc) {
        synchronized (lock) {
            List<PdfDocument.Bookmark> top = new ArrayList<>();
            PDDocumentOutline outline = docOf(doc).getDocumentCatalog().getDocumentOutline();
            if (outline != null) addBookmarks(docOf(doc), top, outline);
            return top;
        }
    }

    public PdfDocument.Meta getDocumentMeta(c_2 doc) {
        synchronized (lock) {
            PDDocumentInformation info = docOf(doc).getDocumentInformation();
            PdfDocument.Meta meta = new PdfDocument.Meta();
            meta.a = info.getTitle();
            meta.b = info.getAuthor();
            meta.c = info.getSubject();
            meta.d = info.getKeywords();
            meta.e = info.getCreator();
            meta.f = info.getProducer();
            meta.g = dateOf(info.getCreationDate());
            meta.h = dateOf(info.getModificationDate());
            return meta;
        }
    }

    // --- helpers ---

    private void addBookmarks(PDDocument document, List<PdfDocument.Bookmark> tree, PDOutlineNode node) {
        for (PDOutlineItem item : node.children()) {
            PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark();
            bookmark.b = item.getTitle();
            try {
                PDPage page = item.findDestinationPage(document);
                bookmark.c = page != null ? Math.max(0, document.getPages().indexOf(page)) : 0;
            } catch (IOException e) {
                bookmark.c = 0;
            }
            tree.add(bookmark);
            if (item.hasChildren()) {
                addBookmarks(document, bookmark.getChildren(), item);
                bookmark.a().addAll(bookmark.getChildren());
            }
        }
    }

    private static String dateOf(Calendar calendar) {
        if (calendar == null) return null;
        return String.format(java.util.Locale.US, "D:%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", calendar);
    }

    private List<PageChar> pageChars(PdfDocument doc, int pageIndex) {
        List<PageChar> cached = doc.pageChars.get(pageIndex);
        if (cached != null) return cached;
        final List<PageChar> chars = new ArrayList<>();
        final PDRectangle box = pageBox(doc, pageIndex);
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> positions) throws IOException {
                    for (TextPosition position : positions) {
                        String unicode = position.getUnicode();
                        if (unicode == null) continue;
                        float left = position.getXDirAdj();
                        float top = box.getHeight() - (position.getYDirAdj() - position.getHeightDir());
                        float bottom = box.getHeight() - position.getYDirAdj();
                        RectF rect = new RectF(left, top, left + position.getWidthDirAdj(), bottom);
                        for (int i = 0; i < unicode.length(); i++) {
                            chars.add(new PageChar(unicode.charAt(i), rect));
                        }
                    }
                }

                @Override
                protected void writeWordSeparator() {
                    chars.add(new PageChar(' ', new RectF()));
                }

                @Override
                protected void writeLineSeparator() {
                    chars.add(new PageChar('\n', new RectF()));
                }
            };
            stripper.setStartPage(pageIndex + 1);
            stripper.setEndPage(pageIndex + 1);
            stripper.setSortByPosition(true);
            stripper.writeText(docOf(doc), new StringWriter());
        } catch (IOException e) {
            chars.clear();
        }
        // pdfium gives no trailing separator after the page's last line
        while (!chars.isEmpty() && Character.isWhitespace(chars.get(chars.size() - 1).character)) {
            chars.remove(chars.size() - 1);
        }
        doc.pageChars.put(pageIndex, chars);
        return chars;
    }

    private PdfDocument open(byte[] bytes, String password) throws IOException {
        synchronized (lock) {
            PDDocument parsed = PDDocument.load(bytes, password == null ? "" : password);
            PdfDocument document = new PdfDocument();
            document.document = parsed;
            return document;
        }
    }

    private static PDDocument docOf(c_2 doc) {
        PDDocument document = ((PdfDocument) doc).document;
        if (document == null) throw new IllegalStateException("Document is closed");
        return document;
    }

    private static PDRectangle pageBox(c_2 doc, int index) {
        PDPage page = docOf(doc).getPage(index);
        PDRectangle box = page.getCropBox();
        return box != null ? box : page.getMediaBox();
    }

    private int pointsToPixels(float points) {
        return (int) (points * currentDpi / 72f);
    }

    private long lengthOf(com.shockwave.pdfium.a_2 avail) {
        Long length = availLengths.get(avail);
        if (length != null && length > 0) return length;
        return avail.b != null ? avail.b.getStatSize() : 0;
    }

    private static byte[] readAll(BytesReader reader, long size) throws IOException {
        if (size <= 0) throw new IOException("Empty document");
        byte[] bytes = reader.readBytes(0, size);
        if (bytes == null) throw new IOException("Document bytes can't be read");
        return bytes;
    }

    private static byte[] readFile(ParcelFileDescriptor fd) throws IOException {
        // The descriptor stays open: it is closed with the document.
        java.nio.channels.FileChannel channel = new FileInputStream(fd.getFileDescriptor()).getChannel();
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate((int) channel.size());
        long position = 0;
        while (buffer.hasRemaining()) {
            int read = channel.read(buffer, position);
            if (read < 0) break;
            position += read;
        }
        return buffer.array();
    }
}
