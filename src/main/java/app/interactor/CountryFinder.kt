/*
 * Returns the first reference country whose name exactly equals the given one, or null if none
 * does.
 */
package app.interactor

import app.reference.ReferenceRepository
import com.fenrivex.model.common.data.Country

class CountryFinder(private val datasRepository: ReferenceRepository) {
    fun findCountryByName(countryName: String): Country? {
        return datasRepository.getCountries().find { it.name == countryName }
    }
}
