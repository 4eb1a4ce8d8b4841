/*
 * Lays out up to two pages side by side, each fitted into half the view width. A cover page is
 * centered alone when it is the document's first or last page. The constructor takes exactly two
 * OriginalPage slots, either of which may be null but not both. It then computes sizes, spacing,
 * offset and rectangles in a fixed order, since each step reads fields set by earlier ones. A null
 * original size marks an absent slot, whose index stays -1 and whose bounds are an empty RectF,
 * and queries answer from these cached values in unscaled content coordinates.
 */
package pdf.layout;

import android.graphics.RectF;

import app.keyboard.ViewSettings;

import app.progress.PageSize;

import com.shockwave.pdfium.util.Size;

import java.util.ArrayList;
import java.util.List;

public class DoublePageContainer extends PageContainer {

    /**
     * Looks up the cached rectangle for a page index; an index outside this container gets an
     * empty RectF, so getPageLeft and getPageTop return 0 for it.
     */
    private RectF boundsForPage(int pageIndex) {
        if (pageIndex == firstPageIndex) {
            return firstPageBounds;
        }
        if (pageIndex == secondPageIndex) {
            return secondPageBounds;
        }
        return new RectF();
    }

    /**
     * Records each present page's index and size and builds pageIndices in first-then-second
     * order, so a container holding only the second page yields a one-element array.
     */
    private void setPages(OriginalPage firstPage, OriginalPage secondPage) {
        validatePages(firstPage, secondPage);

        List<Integer> pageIndices = new ArrayList<>();
        if (firstPage != null) {
            this.firstPageIndex = firstPage.pageIndex;
            this.firstPageSize = firstPage.pageSize;

            pageIndices.add(firstPageIndex);
        }
        if (secondPage != null) {
            this.secondPageIndex = secondPage.pageIndex;
            this.secondPageSize = secondPage.pageSize;

            pageIndices.add(secondPageIndex);
        }

        this.pageIndices = toIntArray(pageIndices);
    }

    private int[] toIntArray(List<Integer> list) {
        int[] ret = new int[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            ret[i] = list.get(i).intValue();
        }
        return ret;
    }

    /**
     * The count check runs first, so an array of any other length fails with
     * IllegalArgumentException before either slot is read.
     */
    private void initPages(OriginalPage[] originalPages) {
        validatePageCount(originalPages);
        setPages(originalPages[0], originalPages[1]);
    }

    /**
     * Original sizes of the two slots; null means the slot holds no page, and later steps test
     * this rather than the index.
     */
    protected Size firstPageSize;
    protected Size secondPageSize;

    /**
     * -1 stays in place for an absent slot.
     */
    protected int firstPageIndex = -1;
    protected int secondPageIndex = -1;

    /**
     * Sizes after fitting each page into the half-view box; 0x0 for an absent or unmeasured page.
     */
    protected PageSize firstScaledSize;
    protected PageSize secondScaledSize;

    protected RectF firstPageBounds;
    protected RectF secondPageBounds;

    /**
     * Union of the present page rectangles, returned by getBounds.
     */
    protected RectF combinedBounds;

    public DoublePageContainer(float offset, ViewSettings settings, OriginalPage... originalPages) {
        super(offset, settings, originalPages);

        initPages(originalPages);

        // Order matters: the scaled sizes need the page sizes from initPages, computeOffset reads
        // spacing.before, and the rectangle methods read containerSize, the scaled sizes and
        // offset, so moving a step earlier would read null or unset fields.
        containerSize = computeContainerSize();
        firstScaledSize = computeFirstScaledSize();
        secondScaledSize = computeSecondScaledSize();

        spacing = computeEdgeSpacing();
        this.offset = computeOffset(offset);

        firstPageBounds = computeFirstPageRect();
        secondPageBounds = computeSecondPageRect();

        combinedBounds = computeCombinedBounds();
    }

    @Override
    public RectF getBounds() {
        return combinedBounds;
    }

    @Override
    public int getPageAtPoint(float x, float y) {
        // Ignores the coordinates and reports the first page if present, otherwise the second.
        return firstPageSize != null ? firstPageIndex : secondPageIndex;
    }

    @Override
    public int findPageAt(float x, float y, float scale) {
        // Turns scaled view coordinates back into unscaled content coordinates before testing; the
        // empty rectangle of an absent page contains no point, so such a page is never returned.
        x /= scale;
        y /= scale;

        if (firstPageBounds.contains(x, y)) {
            return firstPageIndex;
        }
        if (secondPageBounds.contains(x, y)) {
            return secondPageIndex;
        }
        return -1;
    }

    @Override
    public float getPageLeft(int pageIndex) {
        return boundsForPage(pageIndex).left;
    }

    @Override
    public PageSize getPageSize(int pageIndex) {
        if (pageIndex == firstPageIndex) {
            return firstScaledSize;
        }
        if (pageIndex == secondPageIndex) {
            return secondScaledSize;
        }
        return new PageSize(0, 0);
    }

    @Override
    public float getPageTop(int pageIndex) {
        return boundsForPage(pageIndex).top;
    }

    @Override
    public int[] getPagesAt(float x, float y) {
        // Returns the same array for every point, covering both pages.
        return pageIndices;
    }

    protected void validatePages(OriginalPage firstPage, OriginalPage secondPage) {
        if (firstPage == null && secondPage == null) {
            throw new IllegalArgumentException("There must be at least one not null page in DoublePageContainer.");
        }
    }

    protected void validatePageCount(OriginalPage[] pages) {
        if (pages.length != 2) {
            throw new IllegalArgumentException("There must be only two original pages in DoublePageContainer.");
        }
    }

    /**
     * Each page gets half the view width and the full view height, both reduced by half the page
     * spacing; a 1000x800 view with spacing 20 gives a 490x790 box.
     */
    protected PageSize computeBaseSize() {
        float pageSpacing = settings.getPageSpacing();
        Size size = settings.getViewSize();

        float width = size.getWidth() / 2f - pageSpacing / 2;
        float height = size.getHeight() - pageSpacing / 2;

        return new PageSize(width, height);
    }

    protected float computeOffset(float offset) {
        return spacing.before + offset;
    }

    protected RectF computeFirstPageRect() {
        if (firstPageSize == null) {
            return new RectF();
        }

        // Any first-slot page other than a last-page cover is right-aligned to the container's
        // middle by leftPageRect.
        if (firstPageIndex == settings.getPageCount() - 1 && settings.isLastPageCover()) {
            // The last page is a cover, so it stands alone in the middle
            return centeredPageRect(firstScaledSize);
        }
        return leftPageRect(firstScaledSize);
    }

    protected RectF computeSecondPageRect() {
        if (secondPageSize == null) {
            return new RectF();
        }

        // Page 0 in the second slot is centered only when first-page covers are on; otherwise it
        // starts at the middle.
        if (secondPageIndex == 0 && settings.isFirstPageCover()) {
            // The first page is a cover, so it stands alone in the middle
            return centeredPageRect(secondScaledSize);
        }
        return rightHalfPageRect(secondScaledSize);
    }

    /**
     * The container always spans the whole view, whatever the pages' sizes.
     */
    protected PageSize computeContainerSize() {
        Size size = settings.getViewSize();
        return new PageSize(size.getWidth(), size.getHeight());
    }

    protected PageSize computeFirstScaledSize() {
        if (firstPageSize == null) {
            return new PageSize(0, 0);
        }
        // A page with a non-positive width or height gets 0x0 instead of being fitted; the second
        // slot follows the same rule.
        boolean prepared = firstPageSize.getWidth() > 0 && firstPageSize.getHeight() > 0;
        if (!prepared) {
            return new PageSize(0, 0);
        }

        PageSize baseSize = computeBaseSize();

        return settings.fitPageSize(firstPageSize, baseSize.getWidth(), baseSize.getHeight());
    }

    protected PageSize computeSecondScaledSize() {
        if (secondPageSize == null) {
            return new PageSize(0, 0);
        }
        boolean prepared = secondPageSize.getWidth() > 0 && secondPageSize.getHeight() > 0;
        if (!prepared) {
            return new PageSize(0, 0);
        }

        PageSize baseSize = computeBaseSize();

        return settings.fitPageSize(secondPageSize, baseSize.getWidth(), baseSize.getHeight());
    }

    protected Spacing computeEdgeSpacing() {
        // No trailing spacing follows the spread that holds the last page; leading spacing is
        // always 0, so computeOffset keeps the passed offset.
        boolean isEdge = firstPageIndex == settings.getPageCount() - 1 || secondPageIndex == settings.getPageCount() - 1;
        float edgeSpacing = isEdge ? 0 : settings.getContainerSpacing();
        return new Spacing(0, edgeSpacing);
    }

    protected RectF computeCombinedBounds() {
        float left, top, right, bottom;

        // With both pages present, the union runs from the first page's left edge to the second
        // page's right edge and spans the taller of the two vertically.
        if (firstPageSize != null && secondPageSize != null) {
            left = firstPageBounds.left;
            top = Math.min(firstPageBounds.top, secondPageBounds.top);
            right = secondPageBounds.right;
            bottom = Math.max(firstPageBounds.bottom, secondPageBounds.bottom);
        } else if (firstPageSize != null) {
            left = firstPageBounds.left;
            top = firstPageBounds.top;
            right = firstPageBounds.right;
            bottom = firstPageBounds.bottom;
        } else if (secondPageBounds != null){
            left = secondPageBounds.left;
            top = secondPageBounds.top;
            right = secondPageBounds.right;
            bottom = secondPageBounds.bottom;
        } else {
            left = top = right = bottom = 0;
        }

        return new RectF(left, top, right, bottom);
    }

    /**
     * Places the page so its right edge meets the container's middle, centered vertically, with
     * offset added to left when horizontal and to top when vertical. Horizontal example: width
     * 1000, height 800, page 400x700, offset 0 gives left 100, top 50, right 500.
     */
    protected final RectF leftPageRect(PageSize pageSize) {
        boolean mirrored = settings.isVertical();

        float halfW = containerSize.getWidth() / 2;
        float containerHeight = containerSize.getHeight();
        float pageWidth = pageSize.getWidth();
        float pageHeight = pageSize.getHeight();

        final float left = mirrored ? halfW - pageWidth : halfW - pageWidth + offset;
        final float top = mirrored ? offset + (containerHeight - pageHeight) / 2 : (containerHeight - pageHeight) / 2;

        return new RectF(left, top, left + pageWidth, top + pageHeight);
    }

    /**
     * Centers the page across the whole container width, using the same offset and vertical
     * centering rules as leftPageRect.
     */
    protected final RectF centeredPageRect(PageSize pageSize) {
        boolean mirrored = settings.isVertical();

        float width = containerSize.getWidth();
        float containerHeight = containerSize.getHeight();
        float pageWidth = pageSize.getWidth();
        float pageHeight = pageSize.getHeight();

        final float left = mirrored ? (width - pageWidth) / 2 : (width - pageWidth) / 2 + offset;
        final float top = mirrored ? offset + (containerHeight - pageHeight) / 2 : (containerHeight - pageHeight) / 2;

        return new RectF(left, top, left + pageWidth, top + pageHeight);
    }

    /**
     * Starts the page at the container's middle, so it sits right beside a left page, with the
     * same offset and vertical centering rules.
     */
    protected final RectF rightHalfPageRect(PageSize pageSize) {
        boolean mirrored = settings.isVertical();

        float halfW = containerSize.getWidth() / 2;
        float containerHeight = containerSize.getHeight();
        float pageWidth = pageSize.getWidth();
        float pageHeight = pageSize.getHeight();

        final float left = mirrored ? halfW : halfW + offset;
        final float top = mirrored ? offset + (containerHeight - pageHeight) / 2 : (containerHeight - pageHeight) / 2;

        return new RectF(left, top, left + pageWidth, top + pageHeight);
    }

}
