/*
 * Unscaled bounds, offset and zoom-scaled page rectangle of a zoomable page container.
 */
package pdf.layout;

import android.graphics.RectF;

public interface ZoomablePageLayout {

    RectF getUnscaledBounds();

    float getOffset();

    RectF getScaledPageBounds(float zoom);

}
