/*
 * Declares the navigation targets callers can request: app sections, login and password reset with
 * an optional token, email verification, and magazine screens chosen by slug. Implementers decide
 * how each screen opens.
 */
package app.interactor

import com.fenrivex.model.common.data.EmailVerificationInfo
import com.fenrivex.model.common.data.ReadMagazineInfo

interface ReaderNavigator {

    fun openOnboarding()

    fun openHome()

    fun openSearchResults()

    fun openLibrary()

    fun openSearch()

    fun openLoginWithToken(token: String?)

    fun openSearchFilters()

    fun openResetPasswordWithToken(token: String?)

    fun openReadMagazine(readMagazineInfo: ReadMagazineInfo, externalParams: ArrayList<String>?)

    fun showEmailVerification(emailVerificationInfo: EmailVerificationInfo?)

    fun openMagazineReader(slug: String)

    fun openMagazineDetails(slug: String)

    fun openMagazineStore(slug: String)

    /**
     * External parameters come either as one nullable string here or as a nullable list below.
     */
    fun openMagazineWithParams(slug: String, externalParams: String?)

    fun openMagazineWithExternalParams(slug: String, externalParams: ArrayList<String>?)
}
