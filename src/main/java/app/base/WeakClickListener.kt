package app.base

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import java.lang.ref.WeakReference

/**
 * Runs the block and then navigates up from the fragment; the fragment is held only weakly.
 */
internal class WeakClickListener(
    fragment: Fragment,
    /** Nothing else may hold the block, so it is held strongly here. */
    private val block: (() -> Unit)?,
) : View.OnClickListener {

    private val fragment = WeakReference(fragment)

    override fun onClick(v: View?) {
        block?.invoke()
        fragment.get()?.let { NavHostFragment.findNavController(it) }?.navigateUp()
    }
}
