package app.pdf.blur

import android.view.View
import android.view.ViewGroup

// Falls back to appending when the index is past the current children
internal fun ViewGroup.addViewSafely(view: View, index: Int) {
    // An index equal to childCount also appends.
    if (index < childCount) addView(view, index) else addView(view)
}
