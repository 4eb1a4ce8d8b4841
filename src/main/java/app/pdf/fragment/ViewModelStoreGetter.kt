/*
 * Supplies a ViewModelStore by reading viewModelStore from unwrap(owner) on every call, so the
 * result is never cached here.
 */
package app.pdf.fragment

import androidx.lifecycle.ViewModelStore
import app.fragment.unwrap

class ViewModelStoreGetter(private val owner: Lazy<*>) :
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return unwrap(owner).viewModelStore
    }
}
