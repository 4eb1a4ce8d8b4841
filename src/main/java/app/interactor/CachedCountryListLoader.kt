/*
 * Serves the country list from the repository's stored copy. Only when that copy is empty does it
 * fetch the list, keep the entries passing isNotEmpty, and save them, so later calls skip the
 * fetch.
 */
package app.interactor

import app.reference.ReferenceRepository
import com.fenrivex.model.common.data.Country
import com.fenrivex.model.common.data.isNotEmpty
import io.reactivex.Single

open class CachedCountryListLoader(
    private val datasRepository: ReferenceRepository
) {

    open fun getCountries(): Single<List<Country>> {
        val countries = datasRepository.getCountries()

        return if (countries.isEmpty()) {
            loadCountries()
        } else {
            Single.just(countries)
        }
    }

    /**
     * If filtering leaves nothing, an empty list is saved and the next call fetches again.
     */
    private fun loadCountries() =
        datasRepository
            .fetchCountries()
            .map { it.filter { item -> item.isNotEmpty() } }
            .doOnSuccess { datasRepository.saveCountries(it) }
}
