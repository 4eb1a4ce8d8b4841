/*
 * Wraps an optional block in a click listener that holds this fragment weakly.
 */
package app.base

import android.view.View
import androidx.fragment.app.Fragment

fun Fragment.createClickListener(block: (() -> Unit)? = null): View.OnClickListener =
    WeakClickListener(this, block)
