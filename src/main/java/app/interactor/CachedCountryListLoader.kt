package app.interactor

import app.reference.ReferenceRepository
import com.fenrivex.model.common.data.Country
import com.fenrivex.model.common.data.isNotEmpty
import z8.q_2

open class CachedCountryListLoader(
    private val datasRepository: ReferenceRepository
) {

    open fun getCountries(): q_2<List<Country>> {
        val countries = datasRepository.getCountries()

        // An empty stored list counts as no cache and triggers a remote fetch. A non-empty one is
        // returned without fetching.
        return if (countries.isEmpty()) {
            loadCountries()
        } else {
            q_2.m(countries)
        }
    }

    private fun loadCountries() =
        datasRepository
            .fetchCountries()
            .n { it.filter { item -> item.isNotEmpty() } }
            .e { datasRepository.saveCountries(it) }
}
