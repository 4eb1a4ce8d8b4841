package app.pdf.fragment

import androidx.lifecycle.g0_2

/**
 * The cast is checked, so a getter result of another type, or null, throws.
 */
class ViewModelStoreOwnerGetter(private val getter: Function0<*>) :
    Function0<g0_2> {
    override fun invoke(): g0_2 {
        return getter() as g0_2
    }
}
