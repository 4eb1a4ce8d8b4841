/*
 * Wraps one Pdfium document for a page viewer. It maps displayed page indexes to document pages,
 * either through an optional user page list or directly, with an optional blank page at the end.
 * It opens and closes native pages under one static lock that all instances share. The constructor
 * runs setup, which computes the page count, then page sizes, then asks PageLayoutBuilder for
 * PageContainer layouts. From those layouts it caches the largest sizes, a page-to-layout index
 * list and the total length. Geometry queries find a page's layout and multiply its unzoomed
 * values by the zoom or camera factor.
 */
package com.github.barteksc.pdfviewer;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseBooleanArray;

import app.keyboard.PageFitPolicy;
import app.keyboard.PageLayoutBuilder;
import app.progress.PageSize;
import com.github.barteksc.pdfviewer.exception.PageRenderingException;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;
import pdf.layout.PageContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps PdfiumCore for one document.
 * Provides synchronization on openPage/closePage methods.
 */
public class PdfFile {

    /**
     * Fallback page sizes, indexed by document page
     */
    private final List<PageSize> originalPageSizes;
    /**
     * Synchronize native methods
     */
    private static final Object lock = new Object();
    /**
     * Pdfium core for loading and rendering PDFs
     */
    private PdfiumCore pdfiumCore;
    /**
     * close() sets this to null; getTableOfContents and getDocumentMeta then return an empty list
     * or null instead of calling Pdfium.
     */
    private PdfDocument pdfDocument;
    private final PageFitPolicy pageFitPolicy;
    /**
     * Number of displayed pages, including the blank page
     */
    private int pageCount = 0;
    /**
     * True if scrolling vertically
     */
    private boolean isVertical;
    /**
     * Fixed spacing between pages in pixels
     */
    private final int spacingPx;
    /**
     * Whether the spacing between pages is calculated automatically
     */
    private final boolean autoSpacing;
    /**
     * Keyed by document page, not displayed index. A key stored with false marks a page whose
     * native open or close threw. openPage treats any present key as already handled and returns
     * false without calling Pdfium again.
     */
    private final SparseBooleanArray openedPages = new SparseBooleanArray();
    /**
     * Same scheme as openedPages but for text pages. Entries are removed only by
     * closeAllTextPages.
     */
    private final SparseBooleanArray openedTextPages = new SparseBooleanArray();
    /**
     * Sizes of the document pages, without the blank page
     */
    private final List<Size> pageSizes = new ArrayList<>();

    /**
     * Displayed indexes registered through addUnfilteredPage. canShowPage consults them only when
     * pdfDocument.f is true.
     */
    private final Set<Integer> unfilteredPages = new HashSet<>();
    /**
     * Copied from the constructor argument, so later changes to the caller's list do not reach it.
     */
    private final List<Integer> filteredPages = new ArrayList<>();
    /**
     * Mapping of page index to links
     */
    private final Map<Integer, List<PdfDocument.Link>> pageLinks = new ConcurrentHashMap<>();
    /**
     * Not final: updateViewSizeAndOrientation replaces it before rebuilding the layout.
     */
    private boolean fitEachPage;
    private final float spacingDp;

    /** Document page indexes to display, or null to display all pages. */
    private int[] originalUserPages;

    /**
     * When true, pageCount counts one extra displayed page at index pageCount - 1. That page has
     * no entry in pageSizes and is never shown by canShowPage.
     */
    private final boolean addBlankPage;

    /**
     * Selects which branch getPageLinks takes.
     */
    private final boolean linksInDeviceCoords;

    /**
     * Only filteredPages is copied; originalPageSizes and originalUserPages keep the caller's
     * objects. Setup calls into Pdfium for the page count (when there is no user list) and for
     * each page size, so the document must be open here.
     */
    PdfFile(PdfiumCore pdfiumCore, PdfDocument pdfDocument, PageFitPolicy pageFitPolicy,
            Size viewSize, List<PageSize> originalPageSizes, int[] originalUserPages, List<Integer> filteredPages,
            boolean autoSpacing, boolean isVertical, int spacing, boolean fitEachPage,
            float spacingDp, boolean addBlankPage, boolean linksInDeviceCoords){
        this.autoSpacing = autoSpacing;
        this.pdfiumCore = pdfiumCore;
        this.pdfDocument = pdfDocument;
        this.pageFitPolicy = pageFitPolicy;
        this.originalPageSizes = originalPageSizes;
        this.originalUserPages = originalUserPages;
        this.filteredPages.addAll(filteredPages);
        this.isVertical = isVertical;
        this.spacingPx = spacing;
        this.fitEachPage = fitEachPage;
        this.spacingDp = spacingDp;
        this.addBlankPage = addBlankPage;
        this.linksInDeviceCoords = linksInDeviceCoords;

        // Must come after every field assignment, because the layout builder reads spacing,
        // orientation, fitEachPage and addBlankPage.
        setup(viewSize);
    }

    /**
     * Added to the base count in calculatePageCount, so 10 document pages with a blank page give
     * pageCount 11.
     */
    private int getBlankPageOffset () {
        return addBlankPage ? 1 : 0;
    }

    /**
     * In device mode, asks Pdfium for the links of the mapped document page inside the page's
     * unzoomed bounds, then merges them with the cached links. Otherwise it returns the cached
     * list object itself, or an immutable empty list when nothing is cached.
     */
    @NotNull
    public List<PdfDocument.Link> getPageLinks(int pageIndex) {
        if (linksInDeviceCoords) {
            // getPageInfo goes through getLayoutForPage, so an index with no layout entry throws
            // IndexOutOfBoundsException here.
            PageInfo pageInfo = getPageInfo(pageIndex);
            return mergeLinks(pdfiumCore.getPageLinksInDeviceCoordinates(pdfDocument, getDocumentPage(pageIndex),
                    pageInfo.getBounds()), this.pageLinks.get(pageIndex));
        } else {
            List<PdfDocument.Link> links = this.pageLinks.get(pageIndex);
            return links != null ? links : Collections.<PdfDocument.Link>emptyList();
        }
    }

    /**
     * Works on copies, so neither input list is changed. Pdfium links whose b() is negative are
     * dropped, but cached links are not filtered. Cached links are then appended unless an equal
     * one is already present. Example: fresh [A, B with b() = -1] and cached [A, C] give [A, C].
     */
    private List<PdfDocument.Link> mergeLinks(List<PdfDocument.Link> links, List<PdfDocument.Link> cachedLinks) {
        List<PdfDocument.Link> results = links != null ? new ArrayList<>(links) : new ArrayList<PdfDocument.Link>();
        removeInvalidLinks(results);
        List<PdfDocument.Link> cached = cachedLinks != null ? new ArrayList<>(cachedLinks) : new ArrayList<PdfDocument.Link>();
        for (PdfDocument.Link c: cached) {
            if (!results.contains(c)) {
                results.add(c);
            }
        }
        return results;
    }

    /***
     * If document which used for creating this object was closed this method will return
     * null reference
     *
     * @return reference to PdfDocument object
     */
    public PdfDocument getPdfDocument() {
        return pdfDocument;
    }

    /**
     * Gives the offset across the scroll axis: left when scrolling vertically, top otherwise,
     * scaled by zoom.
     */
    public float getSecondaryPageOffset(int pageIndex, float zoom) {
        PageContainer layout = getLayoutForPage(pageIndex);
        if (isVertical) {
            return layout.getPageLeft(pageIndex) * zoom;
        } else {
            return layout.getPageTop(pageIndex) * zoom;
        }
    }

    /**
     * Returns 0x0 whenever getDocumentPage gives -1, so callers of getScaledPageSize get a zero
     * size rather than an exception.
     */
    public PageSize getPageSizeF(int displayedIndex) {
        if (getDocumentPage(displayedIndex) < 0) {
            return new PageSize(0f, 0f);
        }
        PageContainer layout = getLayoutForPage(displayedIndex);
        return layout.getPageSize(displayedIndex);
    }

    /**
     * Absolute horizontal offset, whatever the scroll direction, found through the same
     * page-to-layout lookup as getLayoutForPage.
     */
    public float getPageOffsetX(int displayedIndex, float zoom) {
        if (getDocumentPage(displayedIndex) < 0) {
            return 0f;
        }
        int layoutIndex = pageLayoutIndexes.get(displayedIndex);
        PageContainer layout = pageLayouts.get(layoutIndex);
        return layout.getPageLeft(displayedIndex) * zoom;
    }

    public float getPageOffsetY(int displayedIndex, float zoom) {
        if (getDocumentPage(displayedIndex) < 0) {
            return 0f;
        }
        int layoutIndex = pageLayoutIndexes.get(displayedIndex);
        PageContainer layout = pageLayouts.get(layoutIndex);
        return layout.getPageTop(displayedIndex) * zoom;
    }

    /**
     * The layout is chosen by the scroll-axis position alone, and that layout then lists its own
     * pages at pos.
     */
    public int[] getPagesAt(float pos, float camera) {
        int layoutIndex = findLayoutIndexAt(pos, camera);
        PageContainer layout = pageLayouts.get(layoutIndex);
        return layout.getPagesAt(pos, camera);
    }

    /**
     * Offset along the scroll axis: top when scrolling vertically, left otherwise.
     */
    public float getPageOffset(int pageIndex, float zoom) {
        PageContainer layout = getLayoutForPage(pageIndex);
        if (isVertical) {
            return layout.getPageTop(pageIndex) * zoom;
        } else {
            return layout.getPageLeft(pageIndex) * zoom;
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    public PageSize getScaledPageSize(int pageIndex, float zoom) {
        PageSize size = getPageSizeF(pageIndex);
        return new PageSize(size.getWidth() * zoom, size.getHeight() * zoom);
    }

    /**
     * The endpoints may come in either order and both are included. Start 10 and end 4 read 7
     * characters from index 4. pageNumber goes to Pdfium unmapped, while getTextBounds maps its
     * displayed index through getDocumentPage.
     */
    public String extractText(int pageNumber, int startCharIndex, int endCharIndex){
        return pdfiumCore.getText(pdfDocument, pageNumber, Math.min(startCharIndex, endCharIndex),
                Math.abs(startCharIndex - endCharIndex) + 1);
    }

    public int getPageCharCount(int pageNumber) {
        return pdfiumCore.getPageCharsCount(pdfDocument, pageNumber);
    }

    /**
     * Same inclusive, order-free range as extractText, on the document page of pageInfo.pageIndex.
     */
    public RectF[] getTextBounds(int startIndex, int endIndex, PageInfo pageInfo) {
        return pdfiumCore.getTextRects(pdfDocument, getDocumentPage(pageInfo.pageIndex), Math.min(startIndex, endIndex),
                Math.abs(startIndex - endIndex) + 1);
    }

    /**
     * The blank page is never shown. Any other page is shown when pdfDocument.f is false, or when
     * it was registered with addUnfilteredPage.
     */
    public boolean canShowPage(int pageIndex){
        return (!pdfDocument.f || this.unfilteredPages.contains(pageIndex))
                && !isBlankPage(pageIndex);
    }

    public boolean isFilteredPage(int pageIndex){
        return filteredPages.contains(pageIndex);
    }

    /**
     * Check if the given index is the blank page appended after the last page.
     * @param pageIndex page index to check.
     * @return true if it is the blank page, false otherwise.
     */
    public boolean isBlankPage(int pageIndex) {
        return addBlankPage && pageIndex == pageCount - 1;
    }

    /**
     * The page box floats are truncated to int before mapping the device point to page
     * coordinates.
     */
    public PointF mapDeviceToPage(PageInfo pageInfo, int x, int y) {
        int docPage = getDocumentPage(pageInfo.pageIndex);
        PointF pageCoordinates = pdfiumCore.mapDeviceCoordsToPage(pdfDocument, docPage,
                (int) pageInfo.left, (int) pageInfo.top, (int) pageInfo.width,
                (int) pageInfo.height, 0, x, y);
        return pageCoordinates;
    }

    public RectF mapPageRectToDevice(PageInfo pageInfo, RectF rect) {
        int docPage = getDocumentPage(pageInfo.pageIndex);
        RectF deviceRect = pdfiumCore.mapRectToDevice(pdfDocument, docPage,
                (int) pageInfo.left, (int) pageInfo.top, (int) pageInfo.width,
                (int) pageInfo.height, 0, rect);
        // Sorts the mapped rect in place so its width and height are not negative. The caller's
        // rect is left as it was passed.
        deviceRect.sort();
        return deviceRect;
    }


    /**
     * Shifts a page-local rect by the page's unzoomed left and top, without applying zoom. Rect
     * (0,0,10,10) on a page at left 5, top 100 becomes (5,100,15,110).
     */
    public RectF getOffsetRect(int displayedIndex, RectF rect) {
        PageInfo info = getPageInfo(displayedIndex);
        RectF newRect = new RectF(rect.left + info.left, rect.top + info.top,
                rect.right + info.left, rect.bottom + info.top);
        return newRect;
    }

    public void addUnfilteredPage(int pageAdded) {
        unfilteredPages.add(pageAdded);
    }

    /**
     * Returns false when there is no document page or the page is already tracked, and true after
     * a successful native open. On failure the page is marked false and the error is rethrown with
     * the displayed index.
     */
    public boolean openPage(int pageIndex) throws PageRenderingException {
        int docPage = getDocumentPage(pageIndex);
        if (docPage < 0) {
            return false;
        }

        synchronized (lock) {
            // Any present key, including one stored as false after a failed open, ends the call
            // here.
            if (openedPages.indexOfKey(docPage) >= 0) {
                return false;
            }

            try {
                pdfiumCore.openPage(pdfDocument, docPage);
                openedPages.put(docPage, true);
                return true;
            } catch (Exception e) {
                openedPages.put(docPage, false);
                throw new PageRenderingException(pageIndex, e);
            }
        }
    }

    /**
     * Mirrors openPage for text pages, using the separate openedTextPages map.
     */
    public boolean openPageText(int pageIndex) throws PageRenderingException {
        int docPage = getDocumentPage(pageIndex);
        if (docPage < 0) {
            return false;
        }

        synchronized (lock) {
            if (openedTextPages.indexOfKey(docPage) >= 0) {
                return false;
            }

            try {
                pdfiumCore.openPageText(pdfDocument, docPage);
                openedTextPages.put(docPage, true);
                return true;
            } catch (Exception e) {
                openedTextPages.put(docPage, false);
                throw new PageRenderingException(pageIndex, e);
            }
        }
    }

    public void putPageLinks(int pageIndex, List<PdfDocument.Link> links) {
        pageLinks.put(pageIndex, links);
    }

    /**
     * True when the document page is untracked or marked false. An index that maps to -1 is
     * untracked, so it reports true.
     */
    public boolean isPageNotOpened(int pageIndex) {
        int docPage = getDocumentPage(pageIndex);
        return !openedPages.get(docPage, false);
    }

    /**
     * Pure helper: multiplies every edge by zoom and reads no instance state.
     */
    public RectF scaleRect(float zoom, RectF rect) {
        return new RectF(rect.left * zoom, rect.top * zoom,
                rect.right * zoom, rect.bottom * zoom);
    }

    /**
     * Returns false for untracked pages. A successful close deletes the key so openPage can open
     * the page again. A failed close keeps the key, marked false.
     */
    public boolean closePage(int pageIndex) throws PageRenderingException {
        int docPage = getDocumentPage(pageIndex);
        if (docPage < 0) {
            return false;
        }

        synchronized (lock) {
            if (openedPages.indexOfKey(docPage) < 0) {
                return false;
            }

            try {
                pdfiumCore.closePage(pdfDocument, docPage);
                openedPages.delete(docPage);
            } catch (Exception e) {
                openedPages.put(docPage, false);
                throw new PageRenderingException(pageIndex, e);
            }

            return true;
        }
    }

    /**
     * Closes every tracked text page, including those marked false. The first failure marks that
     * page, stops the loop and skips the clear, so the remaining entries stay tracked. The
     * exception carries the document page, not a displayed index.
     */
    public void closeAllTextPages() throws PageRenderingException {
        synchronized (lock) {
            for (int i = 0; i < openedTextPages.size(); i++) {
                int docPage = openedTextPages.keyAt(i);
                try {
                    pdfiumCore.closePageText(pdfDocument, docPage);
                } catch (Exception e) {
                    openedTextPages.put(docPage, false);
                    throw new PageRenderingException(docPage, e);
                }
            }
            openedTextPages.clear();
        }
    }

    /**
     * Called when the view size or the orientation changed
     *
     * @param viewSize New size of view
     */
    public void updateViewSizeAndOrientation(Size viewSize, boolean fitEachPage, boolean isVertical) {
        // pageCount is not recomputed. Sizes must be recalculated before the layout is rebuilt,
        // since the builder reads pageSizes and the largest page sizes.
        this.fitEachPage = fitEachPage;
        this.isVertical = isVertical;

        calculatePageSizes();
        updatePageLayout(viewSize);
    }

    /**
     * With a user list, the upper bound is the list length minus one, so the blank page is
     * excluded. With five user pages and a blank page, clamp(9) gives 4. Without a list it is
     * pageCount - 1, which can land on the blank page.
     */
    public int clampPageIndex(int pageIndex) {
        if (pageIndex <= 0) {
            pageIndex = 0;
        } else if (originalUserPages != null) {
            if (pageIndex >= originalUserPages.length) {
                pageIndex = originalUserPages.length - 1;
            }
        } else if (pageIndex >= getPageCount()) {
            pageIndex = getPageCount() - 1;
        }
        return pageIndex;
    }

    /**
     * Clearing originalUserPages means getDocumentPage afterwards treats each displayed index as
     * the document page itself.
     */
    public void close() {
        if (pdfiumCore != null && pdfDocument != null) {
            pdfiumCore.closeDocument(pdfDocument);
        }
        pdfDocument = null;
        originalUserPages = null;
    }

    public void removePageLinks(int page) {
        pageLinks.remove(page);
    }

    /**
     * Maps a displayed page index to its document page, or -1 if there is none.
     */
    public int getDocumentPage(int userPage) {
        // Example: user pages {3, 7} with a blank page give pageCount 3. Index 1 maps to 7, and
        // index 2 returns -1 because it lies outside the list.
        int documentPage = userPage;
        if (originalUserPages != null) {
            if (userPage < 0 || userPage >= originalUserPages.length) {
                return -1;
            } else {
                documentPage = originalUserPages[userPage];
            }
        }

        // Catches negative entries in the user list and, when there is no list, any index at or
        // past pageCount.
        if (documentPage < 0 || userPage >= getPageCount()) {
            return -1;
        }

        return documentPage;
    }

    /**
     * Height of the largest layout for the current scroll direction
     */
    public float getMaxPageHeight() {
        return getMaxPageSizeF().getHeight();
    }

    public float getMaxPageWidth() {
        return getMaxPageSizeF().getWidth();
    }

    /**
     * Vertical scrolling returns maxPageSizeY, the layout with the greatest width. Horizontal
     * scrolling returns maxPageSizeX, the layout with the greatest height.
     */
    public PageSize getMaxPageSizeF() {
        return isVertical ? maxPageSizeY : maxPageSizeX;
    }

    /**
     * pageBounds gives both the position and the size of the rendering inside the bitmap.
     */
    public void renderPage(Bitmap bitmap, int displayedPage, Rect pageBounds, boolean annotations) {
        int documentPage = getDocumentPage(displayedPage);
        pdfiumCore.renderPageBitmap(pdfDocument, bitmap, documentPage, pageBounds.left, pageBounds.top,
                pageBounds.width(), pageBounds.height(), annotations);
    }

    public List<PdfDocument.Bookmark> getTableOfContents() {
        if (pdfDocument == null) {
            return new ArrayList<>();
        }
        return pdfiumCore.getTableOfContents(pdfDocument);
    }

    /**
     * The point is truncated to int and mapped into page space. The result is -1 when the mapping
     * yields null, otherwise Pdfium's character index.
     */
    public int getCharIndexAt(PointF pos, PageInfo pageInfo) {
        PointF point = mapDeviceToPage(pageInfo, (int) pos.x, (int) pos.y);
        if (point != null) {
            return pdfiumCore.getCharIndexAtPos(pdfDocument, getDocumentPage(pageInfo.pageIndex),
                    point.x, point.y);
        }
        return -1;
    }

    public PdfDocument.Meta getDocumentMeta() {
        if (pdfDocument == null) {
            return null;
        }
        return pdfiumCore.getDocumentMeta(pdfDocument);
    }

    /**
     * Holds a displayed page index and a box. getPageInfo fills it with unzoomed values and
     * findFirstVisiblePageInfo with camera-scaled ones, so the scale depends on the creator.
     */
    public static class PageInfo {

        int pageIndex;
        float left;
        float top;
        float width;
        float height;

        public PageInfo(int pageIndex, float offX, float offY, float width, float height) {
            this.pageIndex = pageIndex;
            this.left = offX;
            this.top = offY;
            this.width = width;
            this.height = height;
        }

        public RectF getBounds() {
            return new RectF(left, top, left + width, top + height);
        }

        @Override
        public String toString() {
            return "PageInfo{" +
                    "index=" + pageIndex +
                    ", left=" + left +
                    ", top=" + top +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    /**
     * Find the page at the specified point and return its bounds scaled by
     * the zoom level.
     *
     * @param point the point to look at
     * @param camera current zoom level
     *
     * @return the scaled page info, or null if no page is at that point.
     */
    PageInfo findFirstVisiblePageInfo(PointF point, float camera) {
        // The bounds check guards against a -1 result, or an index with no layout entry, before
        // the layout lookup.
        int pageIndex = findPageAtPointScaled(point, camera);
        if (pageIndex > -1 && pageIndex < pageLayoutIndexes.size()) {
            PageContainer layout = getLayoutForPage(pageIndex);
            PageSize size = layout.getPageSize(pageIndex);
            float width = size.getWidth() * camera;
            float height = size.getHeight() * camera;
            float offX = layout.getPageLeft(pageIndex) * camera;
            float offY = layout.getPageTop(pageIndex) * camera;
            return new PageInfo(pageIndex, offX, offY, width, height);
        }
        return null;
    }

    /**
     * Ordered along the scroll axis and replaced on each updatePageLayout. Position p of
     * pageLayoutIndexes is read as the layout of displayed page p.
     */
    private final List<PageContainer> pageLayouts = new ArrayList<>();
    private final List<Integer> pageLayoutIndexes = new ArrayList<>();
    /**
     * Unzoomed sum of every layout's total span. getScaledTotalLength multiplies it by the camera
     * value.
     */
    private float totalLength = 0;

    /**
     * Order matters: page sizes need pageCount, and the layout needs the page sizes and their
     * maximums.
     */
    private void setup(Size viewSize) {
        calculatePageCount();
        calculatePageSizes();
        updatePageLayout(viewSize);
    }

    /**
     * pageSizes excludes the blank page while pageCount includes it; addBlankPage is passed along
     * with both.
     */
    private PageLayoutBuilder createPageLayoutBuilder(Size viewSize) {
        return new PageLayoutBuilder(viewSize, pageSizes, maxPageSizeByWidth,
                maxPageSizeByHeight, pageFitPolicy,
                autoSpacing, isVertical, spacingPx, fitEachPage,
                pageCount, spacingDp, addBlankPage);
    }

    /**
     * The three derived caches all read pageLayouts, so they must run after the list is replaced.
     */
    private void updatePageLayout(Size viewSize) {
        PageLayoutBuilder b = createPageLayoutBuilder(viewSize);
        List<PageContainer> layouts = b.build();

        pageLayouts.clear();
        pageLayouts.addAll(layouts);

        updateMaxPageSizes();
        updatePageLayoutIndexes();
        updateTotalHeight();
    }

    /**
     * Sums spans along the scroll axis, whichever direction that is.
     */
    private void updateTotalHeight() {
        float totalLength = 0;
        for (int i = 0; i < pageLayouts.size(); i++) {
            PageContainer layout = pageLayouts.get(i);
            totalLength += layout.getTotalSpan();
        }
        this.totalLength = totalLength;
    }

    /**
     * Reset to 0x0 on every call so the result reflects only the current layouts. The strict
     * comparison keeps the first of equal sizes. Containers 100x200 and 150x180 give maxPageSizeY
     * 150x180 and maxPageSizeX 100x200.
     */
    private void updateMaxPageSizes() {
        this.maxPageSizeX = new PageSize(0, 0);
        this.maxPageSizeY = new PageSize(0, 0);

        for (int i = 0; i < pageLayouts.size(); i++) {
            PageContainer layout = pageLayouts.get(i);
            PageSize layoutSize = layout.getContainerSize();
            if (layoutSize.getWidth() > this.maxPageSizeY.getWidth()) {
                this.maxPageSizeY = layoutSize;
            }
            if (layoutSize.getHeight() > this.maxPageSizeX.getHeight()) {
                this.maxPageSizeX = layoutSize;
            }
        }
    }

    /**
     * Adds one entry per page in each layout, holding that layout's index. Layouts of 2, 1 and 2
     * pages give [0, 0, 1, 2, 2].
     */
    private void updatePageLayoutIndexes() {
        this.pageLayoutIndexes.clear();
        for (int i = 0; i < pageLayouts.size(); i++) {
            PageContainer layout = pageLayouts.get(i);
            int[] pages = layout.getPageIndices();
            for (int j = 0; j < pages.length; j++) {
                this.pageLayoutIndexes.add(i);
            }
        }
    }

    /**
     * Invalid links are collected first and removed afterwards, so the list is not changed while
     * being iterated. Links whose b() is null are kept.
     */
    private boolean removeInvalidLinks(List<PdfDocument.Link> result) {
        List<PdfDocument.Link> invalidLinks = new ArrayList<>();
        for (PdfDocument.Link link: result) {
            Integer page = link.b();
            if (page != null && page < 0) {
                invalidLinks.add(link);
            }
        }
        return result.removeAll(invalidLinks);
    }

    private PageSize maxPageSizeX = new PageSize(0, 0);
    private PageSize maxPageSizeY = new PageSize(0, 0);

    /**
     * Page with maximum width
     */
    private Size maxPageSizeByWidth = new Size(0, 0);
    /**
     * Page with maximum height
     */
    private Size maxPageSizeByHeight = new Size(0, 0);

    /**
     * Skips the blank page, so pageSizes has one entry fewer than pageCount when addBlankPage is
     * set. When c() is true, it uses the originalPageSizes entry for the document page. The two
     * maximum fields are not reset here, so across calls they only grow.
     */
    private void calculatePageSizes() {
        pageSizes.clear();
        for (int i = 0; i < pageCount; i++) {
            if (isBlankPage(i)){
                continue;
            }
            Size pageSize = pdfiumCore.getPageSize(pdfDocument, getDocumentPage(i));
            if (pageSize.c()) {
                pageSize = originalPageSizes.get(getDocumentPage(i)).toSize();
            }

            if (pageSize.b() > maxPageSizeByWidth.b()) {
                maxPageSizeByWidth = pageSize;
            }
            if (pageSize.a() > maxPageSizeByHeight.a()) {
                maxPageSizeByHeight = pageSize;
            }
            pageSizes.add(pageSize);
        }
    }

    /**
     * The base is the user list length when present, otherwise Pdfium's document page count.
     */
    private void calculatePageCount() {
        this.pageCount = originalUserPages != null ? originalUserPages.length : pdfiumCore.getPageCount(pdfDocument);
        this.pageCount = this.pageCount + getBlankPageOffset();
    }

    /**
     * Find the page at the specified point.
     * @param x the horizontal position.
     * @param y the vertical position.
     * @param camera the current zoom level.
     * @return the index of the page at that point.
     */
    public int findPageIndexAt(float x, float y, float camera) {
        // The scroll-axis coordinate picks the layout, and that layout then resolves both
        // coordinates.
        int layoutIndex = findLayoutIndexAt(isVertical ? y : x, camera);
        PageContainer layout = pageLayouts.get(layoutIndex);
        return layout.findPageAt(x, y, camera);
    }

    /**
     * Camera 1 treats the point as unzoomed.
     */
    public int findPageAtPoint(PointF focusPoint) {
        return findPageIndexAt(focusPoint.x, focusPoint.y, 1);
    }

    public int findPageAtPointScaled(PointF focusPoint, float camera) {
        return findPageIndexAt(focusPoint.x, focusPoint.y, camera);
    }

    public int findPageAt(float pos, float camera) {
        int layoutIndex = findLayoutIndexAt(pos, camera);
        PageContainer layout = pageLayouts.get(layoutIndex);
        return layout.getPageAtPoint(pos, camera);
    }

    /**
     * Find the page layout that would be visible at the specified offset (of
     * any corner of the page).
     * @param offset the specific offset to find a layout for.
     * @param camera the current zoom level
     * @return the index of the visible layout.
     */
    public int findLayoutIndexAt(float offset, float camera) {
        // Returns the last layout whose scaled start lies before offset, or 0. Starts 0, 500, 1000
        // at camera 2 become 0, 1000, 2000. Offset 1500 breaks at the third layout and returns 1.
        // Offset 1000 returns 0, because a start equal to offset counts as not before it.
        int lastLayout = 0;
        for (int i = 0; i < pageLayouts.size(); i++) {
            PageContainer layout = pageLayouts.get(i);
            float pageOffset = layout.getOffset();
            float pageScaledOffset = pageOffset * camera;
            if (pageScaledOffset >= offset) {
                break;
            }
            lastLayout++;
        }
        lastLayout--;
        return lastLayout >= 0 ? lastLayout : 0;
    }

    /**
     * Values are unzoomed; getOffsetRect and getPageLinks rely on this.
     */
    public PageInfo getPageInfo(int displayedIndex) {
        PageContainer layout = getLayoutForPage(displayedIndex);
        PageSize size = layout.getPageSize(displayedIndex);
        float width = size.getWidth();
        float height = size.getHeight();
        float offX = layout.getPageLeft(displayedIndex);
        float offY = layout.getPageTop(displayedIndex);
        return new PageInfo(displayedIndex, offX, offY, width, height);
    }

    /**
     * Get the page layout that contains the specific visible page index.
     * @param displayedPage the index of the visible page.
     * @return the corresponding layout.
     */
    public PageContainer getLayoutForPage(int displayedPage) {
        // Throws IndexOutOfBoundsException for a displayedPage outside pageLayoutIndexes.
        int layoutIndex = pageLayoutIndexes.get(displayedPage);
        PageContainer layout = pageLayouts.get(layoutIndex);
        return layout;
    }

    /**
     * Returns the scaled span of the whole layout holding the page, not of the page alone.
     */
    public float getScaledPageLength(int displayedPage, float camera) {
        PageContainer layout = getLayoutForPage(displayedPage);
        return layout.getScaledSpan(camera);
    }

    /**
     * Returns the layout's scaled offset from getScaledOffset.
     */
    public float getScaledLayoutLength(int layoutIndex, float camera) {
        PageContainer layout = pageLayouts.get(layoutIndex);
        return layout.getScaledOffset(camera);
    }

    public int getLayoutCount() {
        return pageLayouts.size();
    }

    public PageContainer getLayout(int layoutIndex) {
        return pageLayouts.get(layoutIndex);
    }

    public float getScaledTotalLength(float camera) {
        return totalLength * camera;
    }
}
