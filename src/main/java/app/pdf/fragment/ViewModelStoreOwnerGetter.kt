/*
 * Calls the wrapped getter on every invoke and casts the result to ViewModelStoreOwner; if the
 * result is anything else, the cast throws.
 */
package app.pdf.fragment

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerGetter(private val getter: Function0<*>) :
    Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        return getter() as ViewModelStoreOwner
    }
}
