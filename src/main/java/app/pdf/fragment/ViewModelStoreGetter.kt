package app.pdf.fragment

import androidx.lifecycle.f0_2
import app.fragment.unwrap

/**
 * Resolves the owner through unwrap on every call; this class caches nothing.
 */
class ViewModelStoreGetter(private val owner: Lazy<*>) :
    Function0<f0_2> {
    override fun invoke(): f0_2 {
        return unwrap(owner).H2()
    }
}
