/*
 * Lays out one page fitted into the whole view, inside a container that spans the view across the
 * scroll axis. Along the scroll axis the container is the page plus half the page spacing. The
 * constructor computes fit box, scaled size, container size, spacing, offset and bounds in that
 * order, each reading fields set before it. Spacing either centers the page in the view or adds
 * container spacing after every page except the last.
 */
package pdf.layout;

import android.graphics.RectF;

import app.keyboard.ViewSettings;

import app.progress.PageSize;

import com.shockwave.pdfium.util.Size;

public class SinglePageContainer extends PageContainer {

    protected int pageIndex;
    protected Size originalSize;

    protected PageSize fitSize;

    protected PageSize scaledSize;
    protected RectF pageBounds;

    @Override
    public RectF getBounds() {
        return pageBounds;
    }

    /**
     * Coordinates are ignored here and in findPageAt; every point maps to this container's one
     * page.
     */
    @Override
    public int getPageAtPoint(float x, float y) {
        return pageIndex;
    }

    @Override
    public int findPageAt(float x, float y, float scale) {
        return pageIndex;
    }

    /**
     * An index other than this container's page gets 0, and getPageSize likewise gives 0x0 for it.
     */
    @Override
    public float getPageLeft(int index) {
        return pageIndex != index ? 0 : pageBounds.left;
    }

    @Override
    public PageSize getPageSize(int index) {
        return pageIndex != index ? new PageSize(0, 0) : scaledSize;
    }

    @Override
    public float getPageTop(int index) {
        return pageIndex != index ? 0 : pageBounds.top;
    }

    @Override
    public int[] getPagesAt(float x, float y) {
        return pageIndices;
    }

    public SinglePageContainer(float offset, ViewSettings settings, OriginalPage... originalPages) {
        super(offset, settings, originalPages);

        initPage(originalPages);

        fitSize = computeFitSize();

        scaledSize = computeScaledSize();
        containerSize = computeContainerSize();

        spacing = computeSpacing();
        this.offset = computeOffset(offset);

        pageBounds = computePageBounds();
    }

    /**
     * Requires exactly one page with a non-null original size, otherwise throws
     * IllegalArgumentException.
     */
    protected void initPage(OriginalPage[] originalPages) {
        if (originalPages.length != 1) {
            throw new IllegalArgumentException("There can be only one original page in SinglePageContainer.");
        }

        OriginalPage page = originalPages[0];

        this.pageIndex = page.pageIndex;
        this.originalSize = page.pageSize;

        if (this.originalSize == null) {
            throw new IllegalArgumentException("There must be original page size specified in SinglePageContainer.");
        }

        this.pageIndices = new int[]{pageIndex};
    }

    protected float computeOffset(float offset) {
        return spacing.before + offset;
    }

    /**
     * Along the scroll axis the container is the scaled page plus half the page spacing, and
     * across it the full view. Horizontal example: page width 600 and spacing 20 give a container
     * 610 wide by the view height.
     */
    protected PageSize computeContainerSize() {
        boolean mirrored = settings.isVertical();

        Size size = settings.getViewSize();

        float pageSpacing = settings.getPageSpacing();

        if (mirrored) {
            return new PageSize(size.getWidth(), scaledSize.getHeight() + pageSpacing / 2);
        }
        return new PageSize(scaledSize.getWidth() + pageSpacing / 2, size.getHeight());
    }

    protected Spacing computeSpacing() {
        return settings.isCenterInView() ? computeFitSpacing() : computeEdgeSpacing();
    }

    /**
     * Splits the view space left over along the scroll axis equally before and after the page,
     * with container spacing as a floor. Example: view width 1000, container width 610 and
     * container spacing 10 give 390, so 195 on each side. Reads containerSize, so it must run
     * after computeContainerSize.
     */
    private Spacing computeFitSpacing() {
        Size fieldOfView = settings.getViewSize();

        float pageSpacing = settings.getContainerSpacing();
        float fitHeight = Math.max(fieldOfView.getHeight() - this.containerSize.getHeight(), pageSpacing);
        float fitWidth = Math.max(fieldOfView.getWidth() - this.containerSize.getWidth(), pageSpacing);
        float spacing =  Math.max(0, settings.isVertical() ? fitHeight : fitWidth);

        return new Spacing(spacing / 2, spacing / 2);
    }

    private Spacing computeEdgeSpacing() {
        // Pages at or past the last index get no trailing spacing.
        boolean isEdge = pageIndex >= settings.getPageCount() - 1;
        float edgeSpacing = isEdge ? 0 : settings.getContainerSpacing();
        return new Spacing(0, edgeSpacing);
    }

    protected PageSize computeFitSize() {
        float pageSpacing = settings.getPageSpacing();

        Size size = settings.getViewSize();

        float width = size.getWidth() - pageSpacing / 2;
        float height = size.getHeight() - pageSpacing / 2;

        return new PageSize(width, height);
    }

    /**
     * Centers the page in the container, then adds offset to left when horizontal or to top when
     * vertical. Example: container 610x800, page 600x750 and offset 195, horizontal, give left
     * 200, top 25.
     */
    protected RectF computePageBounds() {
        boolean mirrored = settings.isVertical();

        float halfW = containerSize.getWidth();
        float containerHeight = containerSize.getHeight();
        final float leftPad = (halfW - scaledSize.getWidth()) / 2;
        final float topPad = (containerHeight - scaledSize.getHeight()) / 2;

        float left = mirrored ? leftPad : leftPad + offset;
        float top = mirrored ? offset + topPad : topPad;

        return new RectF(left, top, left + scaledSize.getWidth(), top + scaledSize.getHeight());
    }

    protected PageSize computeScaledSize() {
        // A page with a non-positive dimension takes the whole view size instead of being fitted.
        boolean prepared = originalSize.getWidth() > 0 && originalSize.getHeight() > 0;
        if (!prepared) {
            Size size = settings.getViewSize();
            return new PageSize(size.getWidth(), size.getHeight());
        }

        return settings.fitPageSize(originalSize, fitSize.getWidth(), fitSize.getHeight());
    }

}
