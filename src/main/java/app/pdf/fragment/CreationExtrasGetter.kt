package app.pdf.fragment

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import app.fragment.unwrap

class CreationExtrasGetter(
    private val extrasProducer: Function0<CreationExtras>?,
    private val owner: Lazy<*>,
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // An explicit producer wins. Otherwise the owner's extras are used if it has a default factory, else
        // Empty.
        return extrasProducer?.invoke() ?: (unwrap(owner) as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        ?: CreationExtras.Empty
    }
}
