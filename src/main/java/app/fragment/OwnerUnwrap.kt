package app.fragment

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Forces the lazy owner at the moment of the call and returns it as the store owner.
 */
fun unwrap(owner: Lazy<*>): ViewModelStoreOwner = owner.value as ViewModelStoreOwner
