package pdf.layout;

import android.graphics.RectF;

import app.keyboard.ViewSettings;

import app.progress.PageSize;

public abstract class PageContainer {

    protected final ViewSettings settings;

    /**
     * Only settings is stored here. Each subclass constructor sets pageIndices, containerSize,
     * spacing and offset from its own arguments; they are null or zero until then.
     */
    protected PageContainer(float offset, ViewSettings settings, OriginalPage... originalPages) {
        this.settings = settings;
    }

    protected int[] pageIndices;

    protected PageSize containerSize;

    protected float offset;

    protected Spacing spacing;

    /** @return Container bounds in content coordinates (i.e. not scaled). */
    public abstract RectF getBounds();

    /** @return index of the page for the given position in content coordinates. */
    public abstract int getPageAtPoint(float x, float y);

    /** @return -1 if there is no such page in this container, page index otherwise. */
    public abstract int findPageAt(float x, float y, float scale);

    /** @return in unscaled content coordinates. */
    public abstract float getPageLeft(int pageIndex);

    /** @return Unscaled page size. */
    public abstract PageSize getPageSize(int pageIndex);

    /** @return in unscaled content coordinates. */
    public abstract float getPageTop(int pageIndex);

    public abstract int[] getPagesAt(float x, float y);

    public final RectF getUnscaledBounds() {
        return getContainerBounds(1);
    }

    public final float getOffset() {
        return offset;
    }

    /**
     * Span is measured along the scroll axis: height when vertical, width otherwise.
     */
    public final float getSpan() {
        return settings.isVertical() ? containerSize.getHeight() : containerSize.getWidth();
    }

    public final float getScaledSpan(float scale) {
        return scale * getSpan();
    }

    /** @return Unscaled sum size of the container with spacing. */
    public final float getTotalSpan() {
        // Example: span 800 with spacing 0 before and 20 after gives 820.
        return getSpan() + spacing.before + spacing.after;
    }

    public final float getScaledOffset(float scale) {
        return getOffset() * scale;
    }

    /**
     * Offset shifts only the scroll axis. Example: horizontal, offset 100, size 1000x800 and scale
     * 2 give (200, 0, 2200, 1600).
     */
    public final RectF getContainerBounds(float scale) {
        boolean mirrored = settings.isVertical();
        float left = mirrored ? 0 : getOffset();
        float top = mirrored ? getOffset() : 0;
        float right = left + getContainerSize().getWidth();
        float bottom = top + getContainerSize().getHeight();

        return new RectF(left * scale, top * scale, right * scale, bottom * scale);
    }

    /**
     * Returns the stored array itself, so callers must not modify it.
     */
    public final int[] getPageIndices() {
        return pageIndices;
    }

    public final PageSize getContainerSize() {
        return containerSize;
    }

    protected static class Spacing {

        public float before;
        public float after;

        public Spacing(float before, float after) {
            this.before = before;
            this.after = after;
        }

    }

}
