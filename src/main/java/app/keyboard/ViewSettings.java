package app.keyboard;

import app.progress.PageSize;

import com.shockwave.pdfium.util.Size;

/**
 * The view facts every page container is laid out with: the view size, scroll axis, spacing, page
 * count, the largest pages and the fit policy.
 */
public class ViewSettings {

    private final Size viewSize;
    private final boolean vertical;
    private final boolean centerInView;
    private final float pageSpacing;
    private final float containerSpacing;
    private final int pageCount;
    private final Size maxWidthPageSize;
    private final Size maxHeightPageSize;
    private final PageFitPolicy fitPolicy;
    private final boolean firstPageCover;
    private final boolean lastPageCover;

    public ViewSettings(Size viewSize, boolean vertical, boolean centerInView, float pageSpacing,
                        float containerSpacing, int pageCount, Size maxWidthPageSize,
                        Size maxHeightPageSize, PageFitPolicy fitPolicy, boolean firstPageCover,
                        boolean lastPageCover) {
        this.viewSize = viewSize;
        this.vertical = vertical;
        this.centerInView = centerInView;
        this.pageSpacing = pageSpacing;
        this.containerSpacing = containerSpacing;
        this.pageCount = pageCount;
        this.maxWidthPageSize = maxWidthPageSize;
        this.maxHeightPageSize = maxHeightPageSize;
        this.fitPolicy = fitPolicy;
        this.firstPageCover = firstPageCover;
        this.lastPageCover = lastPageCover;
    }

    public Size getViewSize() {
        return viewSize;
    }

    public boolean isVertical() {
        return vertical;
    }

    /** True when each container is centred in the view (swipe mode), false when they follow edge to edge. */
    public boolean isCenterInView() {
        return centerInView;
    }

    /** Margin kept around a page inside its container. */
    public float getPageSpacing() {
        return pageSpacing;
    }

    /** Gap between two containers along the scroll axis. */
    public float getContainerSpacing() {
        return containerSpacing;
    }

    public int getPageCount() {
        return pageCount;
    }

    public Size getMaxWidthPageSize() {
        return maxWidthPageSize;
    }

    public Size getMaxHeightPageSize() {
        return maxHeightPageSize;
    }

    /** The first page stands alone in double-page mode. */
    public boolean isFirstPageCover() {
        return firstPageCover;
    }

    /** The last page stands alone in double-page mode. */
    public boolean isLastPageCover() {
        return lastPageCover;
    }

    /**
     * Scales the page to fit maxWidth x maxHeight by the fit policy, keeping its aspect ratio.
     * Example: a 600x800 page in 300x300 gives 225x300 with BOTH, 300x400 with WIDTH.
     */
    public PageSize fitPageSize(Size pageSize, float maxWidth, float maxHeight) {
        float width = pageSize.getWidth();
        float height = pageSize.getHeight();
        if (width <= 0 || height <= 0) {
            return new PageSize(0, 0);
        }
        float ratio = width / height;
        switch (fitPolicy) {
            case HEIGHT:
                return new PageSize(maxHeight * ratio, maxHeight);
            case BOTH:
                float fittedWidth = maxWidth;
                float fittedHeight = maxWidth / ratio;
                if (fittedHeight > maxHeight) {
                    fittedHeight = maxHeight;
                    fittedWidth = maxHeight * ratio;
                }
                return new PageSize(fittedWidth, fittedHeight);
            case WIDTH:
            default:
                return new PageSize(maxWidth, maxWidth / ratio);
        }
    }
}
