/*
 * Declares the contract for a library data source. Reads return RxJava Singles of
 * ApiMetaData-wrapped lists or results, and boolean queries report status. Setters hand fetched
 * data back in. The get...State methods return Completables, which carry only completion or an
 * error and never a value. The interface holds no state itself, so any order between setters and
 * reads is left to implementations.
 */
package app.library2

import app.dto.ApiMetaData
import app.dto.CookiesList
import app.dto.Labeled
import app.dto.LibraryListResult
import com.fenrivex.model.common.data.LibraryList
import com.fenrivex.model.common.data.LightLibraryList
import io.reactivex.Completable
import io.reactivex.Single

interface LibraryDataSource {
  fun observeLibraryPage(): Single<ApiMetaData<LibraryList>>

  /**
   * The out projection lets an implementation return a Single of any subtype of Labeled.
   */
  fun observeLibraryLists(): Single<out Labeled<List<LibraryList>>>

  fun isEnabled(): Boolean

  fun isOffline(): Boolean

  fun isRefreshing(): Boolean

  fun observeLightLibraries(): Single<ApiMetaData<LightLibraryList>>

  fun observeLibraryUpdates(): Single<ApiMetaData<LibraryList>>

  fun observeLibraryDetails(): Single<ApiMetaData<LibraryList>>

  fun observeLibraryRefresh(): Single<ApiMetaData<LibraryList>>

  /**
   * Unlike the other reads, groups come back as a CookiesList of LibraryListResult, while
   * setLibraryGroups takes a plain List of LibraryList.
   */
  fun observeLibraryGroups(): Single<ApiMetaData<CookiesList<LibraryListResult>>>

  fun observeLibraryFeed(): Single<ApiMetaData<LibraryList>>

  fun observeLibraryCount(): Single<ApiMetaData<LibraryList>>

  fun observeLibraryByLink(link: String): Single<ApiMetaData<LibraryList>>

  fun observeLibraryByLinkCached(link: String): Single<ApiMetaData<LibraryList>>

  fun observeLibraryByUrl(link: String): Single<ApiMetaData<LibraryList>>

  fun observeResult(): Single<ApiMetaData<LibraryListResult>>

  fun observeLinkResult(link: String): Single<ApiMetaData<LibraryListResult>>

  fun isLoaded(): Boolean

  fun isLibraryLoaded(): Boolean

  fun getActionRequired(): String?

  fun setLibraryList(data: ApiMetaData<LibraryList>)

  fun setLibraryGroups(data: ApiMetaData<List<LibraryList>>)

  fun setLibraryData(data: ApiMetaData<LibraryList>)

  fun getLibraryState(): Completable

  fun clearActionRequired(actionRequired: String?)

  fun setActionRequired(actionRequired: String?)

  fun getLoadingState(): Completable

  fun getPendingState(): Completable

  fun getCompletionState(): Completable

  fun getErrorState(): Completable

  fun setErrorMessage(actionRequired: String?)

  fun getRetryState(): Completable

  fun getLibraryStream(): Single<ApiMetaData<LibraryList>>
}
