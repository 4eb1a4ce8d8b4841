/*
 * Runs a search by link, saves response cookies when there are any, and maps the result to the
 * app's SearchInfo model while keeping both labels. Nothing is stored by this class; the mapped
 * result goes only to the subscriber.
 */
package app.interactor

import io.reactivex.schedulers.Schedulers
import app.auth.AuthRepository
import app.dto.ApiMetaData
import app.dto.SearchInfoResult
import app.dto.toSearchInfo
import app.search2.SearchRepository
import com.fenrivex.model.common.data.SearchInfo
import io.reactivex.Single

class SearchByLinkInteractor(
    private val searchRepository: SearchRepository,
    private val authRepository: AuthRepository
) {
    object LinkSearchInfoMapper : Function1<ApiMetaData<SearchInfoResult>, ApiMetaData<SearchInfo>> {
        override fun invoke(searchInfo: ApiMetaData<SearchInfoResult>): ApiMetaData<SearchInfo> {
            return ApiMetaData(
                searchInfo.value.toSearchInfo(),
                searchInfo.label,
                searchInfo.label2
            )
        }
    }

    /**
     * Subscription moves to the io scheduler, and cookies are saved before mapping, so an
     * exception from saveCookies fails the Single instead of emitting a result.
     */
    fun searchByLink(link: String): Single<ApiMetaData<SearchInfo>> {
        return this.searchRepository
            .searchByLink(link)
            .subscribeOn(Schedulers.io())
            .doOnSuccess { searchInfo ->
                if (searchInfo.value.cookies.isNotEmpty()) {
                    this.authRepository.saveCookies(searchInfo.value.cookies)
                }
            }
            .map(LinkSearchInfoMapper)
    }
}
