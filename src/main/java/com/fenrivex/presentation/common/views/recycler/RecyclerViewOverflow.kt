package com.fenrivex.presentation.common.views.recycler

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * A list whose items may draw beyond its bounds, over its padding and its parent's.
 */
class RecyclerViewOverflow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    init {
        clipToPadding = false
        clipChildren = false
    }
}
