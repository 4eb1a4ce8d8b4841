package app.pdf.fragment

import androidx.lifecycle.k_2
import app.fragment.unwrap
import extras.ViewModelExtras

class CreationExtrasGetter(
    private val extrasProducer: Function0<ViewModelExtras>?,
    private val owner: Lazy<*>,
) : Function0<ViewModelExtras> {
    override fun invoke(): ViewModelExtras {
        // An explicit producer wins. Otherwise the owner's extras are used if it is k_2, else
        // Empty.
        return extrasProducer?.invoke() ?: (unwrap(owner) as? k_2)?.G1()
        ?: ViewModelExtras.Empty.instance
    }
}
