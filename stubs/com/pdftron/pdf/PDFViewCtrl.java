// Stand-in for PDFTron's SDK (com.pdftron.pdf.PDFViewCtrl): PDFTron's SDK is not served, so the
// called members are written here. A plain view: it draws the current page of its PDFDoc (drawn by
// Apache PDFBox) fitted to its size with the search highlights over it, turns pages on a fling,
// hands taps and key releases to its ToolManager, and loads a document from a web address.
package com.pdftron.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.tools.ToolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PDFViewCtrl extends View {

    public interface DocumentLoadListener {
        void onDocumentLoaded();
    }

    public interface DocumentDownloadListener {
        void onDownloadEvent(DownloadState state, int pageNum, int pageDownloaded, int pageCount, String message);
    }

    public enum DownloadState {OPENED, PAGE, FINISHED, FAILED}

    public interface PageChangeListener {
        void onPageChange(int oldPage, int currentPage, PageChangeState state);
    }

    public enum PageChangeState {BEGIN, ONGOING, END}

    public enum PagePresentationMode {
        SINGLE, SINGLE_CONT, FACING, FACING_CONT, FACING_COVER, FACING_COVER_CONT, SINGLE_VERT, FACING_VERT,
        FACING_COVER_VERT
    }

    public enum PageViewMode {FIT_PAGE, FIT_WIDTH, FIT_HEIGHT, ZOOM}

    /** Options of a document loaded from a web address: the request headers are sent with it. */
    public static class HTTPRequestOptions {
        final Map<String, String> headers = new LinkedHashMap<>();
        boolean restrictDownloadUsage;
        boolean useDownloadCache;

        public void addHeader(String name, String value) {
            if (name != null && !name.isEmpty()) headers.put(name, value);
        }

        public void restrictDownloadUsage(boolean restrict) {
            restrictDownloadUsage = restrict;
        }

        public void useDownloadCache(boolean use) {
            useDownloadCache = use;
        }
    }

    private final List<DocumentLoadListener> loadListeners = new CopyOnWriteArrayList<>();
    private final List<DocumentDownloadListener> downloadListeners = new CopyOnWriteArrayList<>();
    private final List<PageChangeListener> pageChangeListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint highlightPaint = new Paint();
    private final RectF pageRect = new RectF();
    private final GestureDetector gestureDetector;

    private PDFDoc doc;
    private int currentPage = 1;
    private PagePresentationMode presentationMode = PagePresentationMode.SINGLE_CONT;
    private PageViewMode pageViewMode = PageViewMode.FIT_PAGE;
    private double zoom = 1.0;
    private int clientBackgroundColor = Color.LTGRAY;
    private Bitmap pageBitmap;
    private TextSearchResult highlighted;
    private ToolManager toolManager;
    private Thread downloadThread;
    private int loadGeneration;

    public PDFViewCtrl(Context context) {
        this(context, null);
    }

    public PDFViewCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        highlightPaint.setColor(0x66FFEB3B);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return toolManager != null && toolManager.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean vertical = presentationMode == PagePresentationMode.SINGLE_VERT
                        || presentationMode == PagePresentationMode.FACING_VERT
                        || presentationMode == PagePresentationMode.FACING_COVER_VERT;
                float velocity = vertical ? velocityY : velocityX;
                return setCurrentPage(velocity < 0 ? currentPage + 1 : currentPage - 1);
            }
        });
    }

    public PDFDoc getDoc() {
        return doc;
    }

    public void setDoc(PDFDoc doc) throws PDFNetException {
        this.doc = doc;
        currentPage = 1;
        highlighted = null;
        pageBitmap = null;
        invalidate();
        for (DocumentLoadListener listener : loadListeners) listener.onDocumentLoaded();
    }

    /** Counted from 1. */
    public int getCurrentPage() {
        return currentPage;
    }

    public boolean setCurrentPage(int pageNum) {
        if (doc == null || pageNum < 1 || pageNum > getPageCount() || pageNum == currentPage) return false;
        int oldPage = currentPage;
        currentPage = pageNum;
        pageBitmap = null;
        invalidate();
        for (PageChangeListener listener : pageChangeListeners) {
            listener.onPageChange(oldPage, pageNum, PageChangeState.END);
        }
        return true;
    }

    public int getPageCount() {
        return doc != null ? doc.getPageCount() : 0;
    }

    public PagePresentationMode getPagePresentationMode() {
        return presentationMode;
    }

    public void setPagePresentationMode(PagePresentationMode mode) {
        // The view here always shows one page fitted to its size and uses the mode only to choose
        // the fling axis, while PDFTron scrolls continuously in the _CONT modes and shows two
        // pages side by side in the FACING modes.
        presentationMode = mode;
        invalidate();
    }

    public void setPageViewMode(PageViewMode mode) {
        // The mode is only stored and nothing here reads it, whereas PDFTron lays the page out
        // again to fit the mode.
        pageViewMode = mode;
    }

    /** Every page is drawn fitted to the view, which is zoom 1. */
    public double getZoomForViewMode(PageViewMode mode) {
        // This is a fixed value, whereas PDFTron works out the zoom that the given mode would need
        // for the current page and view size.
        return 1.0;
    }

    public boolean setZoom(double zoom) {
        // onDraw never reads this value, so the page stays fitted to the view and only getZoom
        // reports it, whereas PDFTron scales the page to the zoom.
        this.zoom = zoom;
        invalidate();
        return true;
    }

    public double getZoom() {
        return zoom;
    }

    public void setClientBackgroundColor(int color) {
        clientBackgroundColor = color;
        invalidate();
    }

    /** Draws the view again. */
    public void update() {
        invalidate();
    }

    /** Draws the page again from the document, at the view's present size. */
    public void updatePageLayout() {
        pageBitmap = null;
        invalidate();
    }

    /** Lets go of the drawn page; it is drawn again when shown. */
    public void purgeMemory() {
        pageBitmap = null;
    }

    public void resume() {
        invalidate();
    }

    /** Nothing draws thumbnails in the background here. */
    public void cancelAllThumbRequests() {
    }

    /** Pages are drawn when shown, so no drawing is pending. */
    public void cancelRendering() {
    }

    /** Removes the search highlights. */
    public void cancelFindText() {
        highlighted = null;
        invalidate();
    }

    /** Goes back to the pan tool. */
    public void closeTool() {
        if (toolManager != null) toolManager.setTool(toolManager.createTool(ToolManager.ToolMode.PAN, null));
    }

    /** Closes the document and stops a running download. */
    public void closeDoc() {
        loadGeneration++;
        if (downloadThread != null) downloadThread.interrupt();
        downloadThread = null;
        if (doc != null) doc.close();
        doc = null;
        pageBitmap = null;
        highlighted = null;
        invalidate();
    }

    /** Shows the hit's page with the hit highlighted. */
    public void highlightFullTextSearchResult(TextSearchResult result) {
        setCurrentPage(result.getPageNum());
        highlighted = result;
        invalidate();
    }

    /** The link at a point of the view, or null. */
    public Annot getAnnotationAt(int x, int y) {
        if (doc == null || pageRect.isEmpty() || !pageRect.contains(x, y)) return null;
        return doc.getLinkAt(currentPage, (x - pageRect.left) / pageRect.width(),
                (y - pageRect.top) / pageRect.height());
    }

    public void setToolManager(ToolManager toolManager) {
        this.toolManager = toolManager;
    }

    public void addDocumentLoadListener(DocumentLoadListener listener) {
        loadListeners.add(listener);
    }

    public void removeDocumentLoadListener(DocumentLoadListener listener) {
        loadListeners.remove(listener);
    }

    public void addDocumentDownloadListener(DocumentDownloadListener listener) {
        downloadListeners.add(listener);
    }

    public void removeDocumentDownloadListener(DocumentDownloadListener listener) {
        downloadListeners.remove(listener);
    }

    public void addPageChangeListener(PageChangeListener listener) {
        pageChangeListeners.add(listener);
    }

    public void removePageChangeListener(PageChangeListener listener) {
        pageChangeListeners.remove(listener);
    }

    /**
     * Downloads the document to cacheFile (with the options' headers), then shows it. The listeners
     * hear each page as downloaded and then FINISHED once the whole file is in, or FAILED.
     */
    public void openUrlAsync(final String url, final String cacheFile, final String password,
                             final HTTPRequestOptions options) {
        closeDoc();
        final int generation = loadGeneration;
        // PDFTron can show pages while the file is still arriving, but here the document opens
        // only once the whole file has been written, and the PAGE events for every page then
        // follow together on the main thread.
        downloadThread = new Thread(() -> {
            try {
                File file = new File(cacheFile);
                long total = download(url, file, options);
                final PDFDoc loaded = new PDFDoc(file.getPath());
                if (password != null) loaded.initStdSecurityHandler(password);
                loaded.setDownloadedBytes(total, total);
                mainHandler.post(() -> {
                    if (generation != loadGeneration) return;
                    try {
                        setDoc(loaded);
                    } catch (PDFNetException e) {
                        notifyDownload(DownloadState.FAILED, 0, 0, 0, e.getMessage());
                        return;
                    }
                    int count = loaded.getPageCount();
                    for (int page = 1; page <= count; page++) {
                        notifyDownload(DownloadState.PAGE, page, page, count, null);
                    }
                    notifyDownload(DownloadState.FINISHED, 0, count, count, null);
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (generation == loadGeneration) notifyDownload(DownloadState.FAILED, 0, 0, 0, e.getMessage());
                });
            }
        });
        downloadThread.start();
    }

    private static long download(String url, File file, HTTPRequestOptions options) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (options != null) {
            for (Map.Entry<String, String> header : options.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            long total = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) >= 0) {
                    if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
                    out.write(buffer, 0, read);
                    total += read;
                }
            }
            return total;
        } finally {
            connection.disconnect();
        }
    }

    private void notifyDownload(DownloadState state, int pageNum, int pageDownloaded, int pageCount, String message) {
        for (DocumentDownloadListener listener : downloadListeners) {
            listener.onDownloadEvent(state, pageNum, pageDownloaded, pageCount, message);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (toolManager != null && toolManager.onKeyUp(keyCode, event)) return true;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        pageBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(clientBackgroundColor);
        int width = getWidth();
        int height = getHeight();
        if (doc == null || doc.getPageCount() == 0 || width == 0 || height == 0) return;
        if (pageBitmap == null) pageBitmap = doc.renderPage(currentPage, width, height);
        float left = (width - pageBitmap.getWidth()) / 2f;
        float top = (height - pageBitmap.getHeight()) / 2f;
        pageRect.set(left, top, left + pageBitmap.getWidth(), top + pageBitmap.getHeight());
        canvas.drawBitmap(pageBitmap, left, top, null);
        if (highlighted != null && highlighted.getPageNum() == currentPage) {
            for (RectF box : new ArrayList<>(highlighted.getHighlights())) {
                canvas.drawRect(left + box.left * pageRect.width(), top + box.top * pageRect.height(),
                        left + box.right * pageRect.width(), top + box.bottom * pageRect.height(), highlightPaint);
            }
        }
    }
}
