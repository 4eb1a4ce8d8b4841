/*
 * Implements the reference contract with remote calls, local storage and a fixed language list.
 * Each fetch method gets a Single from api.users, subscribes it on the io scheduler, passes it
 * through dataOf(gson) and maps the list with a private mapper object. fetchCountries writes
 * nothing to storage, so storing countries is left to saveCountries. clearCaches is the only
 * method that moves storage work off the caller's thread.
 */
package app.reference

import app.dto.ApiProvider
import app.dto.CountryResult
import app.dto.PlanResult
import app.dto.toProfileAvatar
import app.dto.ProfileAvatarResult
import app.dto.RubricResult
import app.dto.toCountry
import app.dto.toRubric
import app.documents.dao.StoreProvider
import app.logging.Logger
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import com.google.gson.Gson
import com.fenrivex.model.common.data.Country
import com.fenrivex.model.common.data.Language
import com.fenrivex.model.common.data.Plan
import com.fenrivex.model.common.data.ProfileAvatar
import com.fenrivex.model.common.data.Rubric
import com.fenrivex.model.common.data.mapToPlan
import unnamed.dataOf

class ReferenceRepositoryImpl(
    private val api: ApiProvider,
    private val gson: Gson,
    private val storage: StoreProvider
) : ReferenceRepository {

    /**
     * A fixed list of two languages, and getLanguages returns this same instance on every call
     * without touching storage or the network.
     */
    private val languages = listOf(
        Language("en", "English"),
        Language("de", "Deutsch")
    )

    /**
     * Errors from clearCountries are logged and then swallowed by onErrorComplete, so subscribers
     * see completion even when clearing fails.
     */
    override fun clearCaches(): Completable {
        return Completable.fromCallable {
            storage.syncStore.clearCountries()
        }
            .subscribeOn(Schedulers.io())
            .doOnError(CacheClearErrorLogger::invoke)
            .onErrorComplete()
    }

    override fun fetchProfileAvatars(): Single<List<ProfileAvatar>> {
        return api.users.getProfileAvatars()
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .mapAvatars()
    }

    /**
     * Runs on the calling thread because no scheduler is applied here.
     */
    override fun getCountries(): List<Country> {
        return storage.syncStore.all
    }

    override fun fetchRubrics(): Single<List<Rubric>> {
        return api.users.getRubrics()
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .mapRubrics()
    }

    /**
     * Writes synchronously on the caller's thread, and it is the only place in this class that
     * saves countries.
     */
    override fun saveCountries(countries: List<Country>) {
        storage.syncStore.saveCountries(countries)
    }

    override fun getLanguages(): List<Language> {
        return languages
    }

    override fun fetchPlans(): Single<List<Plan>> {
        return api.users.getPlans()
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .mapPlans()
    }

    override fun fetchCountries(): Single<List<Country>> {
        return api.users.getCountries()
            .subscribeOn(Schedulers.io())
            .dataOf(gson)
            .mapCountries()
    }

    /**
     * The conversion works item by item and keeps order and size: three CountryResult entries give
     * three Country values, and an empty list gives an empty list.
     */
    private fun Single<List<CountryResult>>.mapCountries(): Single<List<Country>> {
        return map(CountryMapper::invoke)
    }

    private fun Single<List<PlanResult>>.mapPlans(): Single<List<Plan>> {
        return map(PlanMapper::invoke)
    }

    private fun Single<List<ProfileAvatarResult>>.mapAvatars(): Single<List<ProfileAvatar>> {
        return map(AvatarMapper::invoke)
    }

    private fun Single<List<RubricResult>>.mapRubrics(): Single<List<Rubric>> {
        return map(RubricMapper::invoke)
    }

    /**
     * Stateless singleton mappers like this one reach RxJava map through their invoke reference.
     * An exception thrown inside toRubric would reach subscribers as onError.
     */
    private object RubricMapper : Function1<List<RubricResult>, List<Rubric>> {
        override fun invoke(rubrics: List<RubricResult>): List<Rubric> {
            return rubrics.map { it.toRubric() }
        }
    }

    private object AvatarMapper : Function1<List<ProfileAvatarResult>, List<ProfileAvatar>> {
        override fun invoke(avatar: List<ProfileAvatarResult>): List<ProfileAvatar> {
            return avatar.map {
                it.toProfileAvatar()
            }
        }
    }

    /**
     * Serves as the doOnError callback for clearCaches. It only logs, and onErrorComplete then
     * drops the error.
     */
    private object CacheClearErrorLogger : Function1<Throwable, Unit> {
        override fun invoke(e: Throwable) = logError(e)

        private fun logError(e: Throwable) {
            Logger.error("Failed to clear datas caches (countries and categories) with error: $e")
        }
    }

    private object PlanMapper : Function1<List<PlanResult>, List<Plan>> {
        override fun invoke(result: List<PlanResult>): List<Plan> {
            return result.map {
                it.mapToPlan()
            }
        }
    }

    private object CountryMapper : Function1<List<CountryResult>, List<Country>> {
        override fun invoke(result: List<CountryResult>): List<Country> {
            return result.map { it.toCountry() }
        }
    }
}
