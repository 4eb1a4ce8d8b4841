package app.interactor

import app.reference.ReferenceRepository
import com.fenrivex.model.common.data.Country
import com.fenrivex.model.common.data.isNotEmpty
import z8.q_2

open class CountryListLoader(
    private val datasRepository: ReferenceRepository
) {

    open fun getCountries(): q_2<List<Country>> = loadCountries()

    /**
     * Every call goes to fetchCountries(), and the stored list is never read first, unlike
     * CachedCountryListLoader.
     */
    private fun loadCountries() =
        datasRepository
            .fetchCountries()
            .n { it.filter { item -> item.isNotEmpty() } }
            .e { datasRepository.saveCountries(it) }
}
