/*
 * Immutable state for a follow-style toggle button whose icon and enabled flag depend on trial
 * mode.
 */
package app.util

import androidx.annotation.DrawableRes
import com.fenrivex.R

data class IconButtonState(@DrawableRes val icon: Int?,
                      val isChecked: Boolean,
                      val isEnabled: Boolean,
                      private val isTrialMode: Boolean) {
    companion object Factory {
        fun create(
            isFollowing: Boolean,
            isEnabled: Boolean,
            isTrialMode: Boolean,
        ): IconButtonState {
            // Trial mode swaps in the locked heart icon and forces the button enabled, so
            // isEnabled false with trial on still gives enabled true.
            return IconButtonState(
                icon = (if (isTrialMode) R.drawable.svg_heart_with_lock else R.drawable.svg_fenrivex_button_bookmark),
                isChecked = isFollowing,
                isEnabled = (isEnabled || isTrialMode),
                isTrialMode = isTrialMode,
            )
        }
    }
}
