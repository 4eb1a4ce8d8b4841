/*
 * Loads a fragment transition animation from a resource and attaches a listener that runs either
 * the enter callbacks or the exit callbacks, depending on the enter flag.
 */
package app.base

import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment

fun Fragment.createFragmentAnimation(
    transit: Int,
    enter: Boolean,
    nextAnim: Int,
    onEnterStart: (() -> Unit)? = null,
    onEnterEnd: (() -> Unit)? = null,
    onExitStart: (() -> Unit)? = null,
    onExitEnd: (() -> Unit)? = null
): Animation? {
    // A nextAnim of 0 means there is no animation resource, so null is returned and no callback
    // runs.
    if (nextAnim == 0) return null

    val animation = AnimationUtils.loadAnimation(requireContext(), nextAnim)

    animation.setAnimationListener(object : Animation.AnimationListener {
        // The elvis to Unit keeps the expression typed as Unit when a callback is null.
        override fun onAnimationStart(animation: Animation) =
            if (enter) onEnterStart?.invoke() ?: Unit else onExitStart?.invoke() ?: Unit

        override fun onAnimationEnd(animation: Animation) =
            if (enter) onEnterEnd?.invoke() ?: Unit else onExitEnd?.invoke() ?: Unit

        override fun onAnimationRepeat(animation: Animation) {
            // does nothing
        }
    })

    return animation
}
