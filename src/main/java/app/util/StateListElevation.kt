package app.util

import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.view.View

/**
 * Fixes the elevation through the view's state list animator, which would otherwise restore its
 * own elevation on the next state change (as AppBarLayout's does).
 */
fun View.setStateListElevation(elevation: Float) {
    stateListAnimator = StateListAnimator().apply {
        addState(IntArray(0), ObjectAnimator.ofFloat(this@setStateListElevation, "elevation", elevation).setDuration(0))
    }
}
