/*
 * Supplies the Fragment given at construction, returning that same instance on every call.
 */
package app.pdf.fragment

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment) :
    Function0<Fragment> {
    override fun invoke(): Fragment {
        return fragment
    }
}
