/*
 * Creates a lazily resolved ViewModel for a fragment from caller-supplied producers for the store
 * and extras, plus an optional factory producer.
 */
package app.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy
import kotlin.reflect.KClass

public fun <VM : ViewModel> Fragment.createViewModelLazy(
    viewModelClass: KClass<VM>,
    storeProducer: () -> ViewModelStore,
    extrasProducer: () -> CreationExtras,
    factoryProducer: (() -> ViewModelProvider.Factory)?
): Lazy<VM> {
    // Without an explicit factory the fragment's default factory is used.
    val factoryPromise = factoryProducer ?: { defaultViewModelProviderFactory }
    // ViewModelLazy calls the producers only on the first access of value and keeps the created
    // instance after that, so the store must be available by then.
    return ViewModelLazy(viewModelClass, storeProducer, factoryPromise, extrasProducer)
}

private fun resolveOwner(owner: Lazy<ViewModelStoreOwner>): ViewModelStoreOwner = owner.value
