/*
 * Contract for reference data. Synchronous getters return countries and languages directly, while
 * the fetch methods return RxJava Singles. clearCaches returns a Completable, and saveCountries
 * stores a given country list.
 */
package app.reference

import io.reactivex.Completable
import io.reactivex.Single
import com.fenrivex.model.common.data.Country
import com.fenrivex.model.common.data.Language
import com.fenrivex.model.common.data.Plan
import com.fenrivex.model.common.data.ProfileAvatar
import com.fenrivex.model.common.data.Rubric

interface ReferenceRepository {
    fun getCountries(): List<Country>
    fun getLanguages(): List<Language>
    fun fetchCountries(): Single<List<Country>>
    fun fetchPlans(): Single<List<Plan>>
    fun fetchRubrics(): Single<List<Rubric>>
    fun fetchProfileAvatars(): Single<List<ProfileAvatar>>
    fun clearCaches(): Completable
    fun saveCountries(countries: List<Country>)
}
