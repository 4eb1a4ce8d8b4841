/*
 * Fetches the country list on every call and never reads a stored copy. It keeps only the entries
 * passing isNotEmpty and saves that list before emitting it.
 */
package app.interactor

import app.reference.ReferenceRepository
import com.fenrivex.model.common.data.Country
import com.fenrivex.model.common.data.isNotEmpty
import io.reactivex.Single

open class CountryListLoader(
    private val datasRepository: ReferenceRepository
) {

    open fun getCountries(): Single<List<Country>> = loadCountries()

    private fun loadCountries() =
        datasRepository
            .fetchCountries()
            .map { it.filter { item -> item.isNotEmpty() } }
            .doOnSuccess { datasRepository.saveCountries(it) }
}
