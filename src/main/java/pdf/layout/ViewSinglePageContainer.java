/*
 * Single-page layout in which the page is sized from the settings' largest page dimensions rather
 * than its own, and whose rectangle is exposed scaled for zoom.
 */
package pdf.layout;

import android.graphics.RectF;

import app.keyboard.ViewSettings;

import app.ui.RectFKt;

import app.progress.PageSize;

import com.shockwave.pdfium.util.Size;

public class ViewSinglePageContainer extends SinglePageContainer implements ZoomablePageLayout {

    public ViewSinglePageContainer(float offset, ViewSettings settings, OriginalPage... originalPages) {
        super(offset, settings, originalPages);
    }

    /**
     * Takes only the index, so the page size may be null; computeScaledSize below never reads
     * originalSize.
     */
    @Override
    protected void initPage(OriginalPage[] originalPages) {
        if (originalPages.length != 1) {
            throw new IllegalArgumentException("There can be only one page that represent its index in ViewSinglePageContainer.");
        }

        int pageIndex = originalPages[0].pageIndex;
        this.pageIndices = new int[] {pageIndex};
        this.pageIndex = pageIndex;
    }

    /**
     * Combines the widest page's width with the tallest page's height, then fits that into the fit
     * box.
     */
    @Override
    protected PageSize computeScaledSize() {
        Size originalPageSize = new Size(settings.getMaxWidthPageSize().getWidth(), settings.getMaxHeightPageSize().getHeight());
        return settings.fitPageSize(originalPageSize, fitSize.getWidth(), fitSize.getHeight());
    }

    @Override
    public RectF getScaledPageBounds(float scale) {
        return RectFKt.scale(pageBounds, scale);
    }

}
