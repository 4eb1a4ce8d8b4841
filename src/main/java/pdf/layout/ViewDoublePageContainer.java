/*
 * Double-page layout whose second slot holds a view page sized like the first page, or like the
 * half-view box when the first slot is empty. It adds no spacing at either end and exposes the
 * second page's rectangle scaled for zoom.
 */
package pdf.layout;

import android.graphics.RectF;

import app.keyboard.ViewSettings;

import app.progress.PageSize;

import app.ui.RectFKt;

public class ViewDoublePageContainer extends DoublePageContainer implements ZoomablePageLayout {

    public ViewDoublePageContainer(float offset, ViewSettings settings, OriginalPage... originalPages) {
        super(offset, settings, originalPages);
    }

    /**
     * Returns firstScaledSize, which the base constructor has already set, so the second page's
     * own original size is never used.
     */
    @Override
    protected PageSize computeSecondScaledSize() {
        if (firstPageSize != null) {
            return firstScaledSize;
        }
        return computeBaseSize();
    }

    private RectF computeRightHalfRect() {
        return rightHalfPageRect(secondScaledSize);
    }

    private RectF computeAlignedRect() {
        if (settings.isLastPageCover()) {
            return centeredPageRect(secondScaledSize);
        }
        return leftPageRect(secondScaledSize);
    }

    /**
     * With no first page, the second page is placed alone: centered when last-page covers are on,
     * otherwise right-aligned to the middle. This rectangle is computed even when the second slot
     * is null.
     */
    @Override
    protected RectF computeSecondPageRect() {
        if (firstPageSize == null) {
            return computeAlignedRect();
        }
        return computeRightHalfRect();
    }

    /**
     * Scales only the second page's bounds.
     */
    @Override
    public RectF getScaledPageBounds(float scale) {
        return RectFKt.scale(secondPageBounds, scale);
    }

    @Override
    protected void validatePages(OriginalPage firstPage, OriginalPage secondPage) {
        if (firstPage == null && secondPage == null) {
            throw new IllegalArgumentException("At least view page passed as second page parameter must be not null in ViewDoublePageContainer.");
        }
    }

    @Override
    protected void validatePageCount(OriginalPage[] pages) {
        if (pages.length != 2) {
            throw new IllegalArgumentException("There must be only two original pages in ViewDoublePageContainer.");
        }
    }

    /**
     * Zero on both sides, so the offset stays as passed.
     */
    @Override
    protected Spacing computeEdgeSpacing() {
        return new Spacing(0, 0);
    }

    /**
     * The second rectangle needs no null check, because computeSecondPageRect here returns one in
     * every case.
     */
    @Override
    protected RectF computeCombinedBounds() {
        float left, top, right, bottom;

        if (firstPageSize != null) {
            left = firstPageBounds.left;
            top = Math.min(firstPageBounds.top, secondPageBounds.top);
            right = secondPageBounds.right;
            bottom = Math.max(firstPageBounds.bottom, secondPageBounds.bottom);
        } else {
            left = secondPageBounds.left;
            top = secondPageBounds.top;
            right = secondPageBounds.right;
            bottom = secondPageBounds.bottom;
        }

        return new RectF(left, top, right, bottom);
    }

}
