// Stand-in for PDFTron's SDK (com.pdftron.pdf.utils.PaneBehavior): PDFTron's SDK is not served. The
// behaviour of a side pane in a CoordinatorLayout; the pane keeps to the end edge.
package com.pdftron.pdf.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class PaneBehavior extends CoordinatorLayout.Behavior<View> {

    /** The pane sits along the end edge in either orientation. */
    public static int getGravityForOrientation(Context context, int orientation) {
        return Gravity.END;
    }
}
