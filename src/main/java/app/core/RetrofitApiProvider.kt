/*
 * Builds one OkHttp client and one Retrofit instance, and exposes the API interfaces created from
 * them. Header interceptors add language, auth and cookie values read from AppApiDelegate. The
 * last interceptor reads each response body for deleted-profile and action-required signals and
 * reports them to the delegate. 401 responses go to TokenAuthenticator. Fields are built in
 * declaration order, so the client exists before Retrofit and the APIs.
 */
package app.core

import api.users.AuthApi
import api.users.DataApi
import api.users.DocumentApi
import api.users.LibraryApi
import api.users.ListApi
import api.users.SearchApi
import api.users.UserApi
import app.device.UuidProvider
import app.dto.ApiProvider
import app.dto.ApiResult
import app.logging.Logger
import app.network.ConnectionInterceptor
import app.network.HeaderConfig
import app.network.HeaderInterceptor
import app.network.tls.ClientFactory
import com.google.gson.Gson
import com.fenrivex.model.common.data.ErrorCode
import okhttp3.Authenticator
import okhttp3.CertificatePinner
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import unnamed.parseError
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import unnamed.toBearerHeader
import java.util.concurrent.TimeUnit

/**
 * The interceptor and authenticator receive this instance before its later fields, Retrofit and
 * the APIs, are initialized, so they must not read those fields during construction.
 */
class RetrofitApiProvider(appApiDelegate: AppApiDelegate, gson: Gson, uuidProvider: UuidProvider) : ApiProvider {

    // Specific language Interceptor
    private val languageHeaders = hashMapOf(
            Names.ACCEPT_LANGUAGE to HeaderConfig("Accept-language", { appApiDelegate.acceptLanguageProvider() }),
            Names.X_LANGUAGE to HeaderConfig("X-Language", { appApiDelegate.localeProvider() })
    )

    // Specific auth Interceptor
    private val authHeaders = hashMapOf(
            // Signed out there is no token and no header: OkHttp would trim "Bearer " to a value
            // TokenAuthenticator takes for a stale token, and a 401 would then end a session that isn't there.
            Names.AUTH_BEARER to HeaderConfig("Authorization", { appApiDelegate.accessTokenProvider().takeIf { it.isNotEmpty() }?.toBearerHeader() }),
            Names.COOKIE to HeaderConfig("cookie", { appApiDelegate.cookieProvider() })
    )

    // Network
    private val certificatePinner = CertificatePinner.Builder()
            .add("api.publisher.example", "".certificateMarker())
            .add("api.publisher.example", "".certificateMarker())
            .add("api.publisher.example", "".certificateMarker())
            .add("api.publisher.example", "".certificateMarker())
            .build()

    /**
     * The builder is passed through ClientFactory.enableTls before build is called.
     */
    private val okHttpClient = OkHttpClient.Builder().apply {
        // callTimeout bounds the whole call, including redirects and retries, not just one phase.
        connectTimeout(60, TimeUnit.SECONDS)
        readTimeout(60, TimeUnit.SECONDS)
        writeTimeout(60, TimeUnit.SECONDS)
        callTimeout(60, TimeUnit.SECONDS)
        // Application interceptors run in the order they are added. The language headers go first,
        // and the auth interceptor added last sits nearest the network, so it sees each response
        // before the others.
        addInterceptor(HeaderInterceptor(languageHeaders))
        addInterceptor(createAppInterceptor(appApiDelegate, gson, uuidProvider))
        addInterceptor(HeaderInterceptor(authHeaders))
        addInterceptor(ConnectionInterceptor())
        addInterceptor(HttpLoggingInterceptor().apply { level = if (BuildFlags.isDevelopment) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE })
        addInterceptor(createAuthInterceptor(appApiDelegate, gson))

        // OkHttp hands 401 responses to TokenAuthenticator, which gets the delegate and this
        // provider.
        authenticator(createAppAuthenticator(appApiDelegate))
        // Pins apply only when isNonDevBuild is true.
        if (BuildFlags.isNonDevBuild) {
            certificatePinner(certificatePinner)
        }
    }.let { ClientFactory.enableTls(it).build() }

    /**
     * The BASE_URL_PROPERTY system property overrides the base URL when it is set. Scalars is
     * added before Gson because Retrofit tries converters in order, so String bodies stay plain
     * text.
     */
    private val retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(System.getProperty(BASE_URL_PROPERTY) ?: "https://api.publisher.example/1.0/")
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()

    // Apis
    private val candylandApi = retrofit.create(AuthApi::class.java)
    /**
     * Each API is created once, and the getters below hand out these same instances.
     */
    private val retrofitUserApi = retrofit.create(UserApi::class.java)
    private val retrofitDocumentsApi = retrofit.create(DocumentApi::class.java)
    private val retrofitListsApi = retrofit.create(ListApi::class.java)
    private val retrofitDatasApi = retrofit.create(DataApi::class.java)
    private val retrofitSearchApi = retrofit.create(SearchApi::class.java)
    private val retrofitLibrariesApi = retrofit.create(LibraryApi::class.java)

    // Interceptors
    private fun createAppInterceptor(appApiDelegate: AppApiDelegate, gson: Gson, uuidProvider: UuidProvider): Interceptor = CandylandInterceptor(appApiDelegate, gson, this, uuidProvider)
    private fun createAppAuthenticator(appApiDelegate: AppApiDelegate): Authenticator = TokenAuthenticator(appApiDelegate, this)
    private fun createAuthInterceptor(appApiDelegate: AppApiDelegate, gson: Gson): Interceptor {
        // The profile id is read before the call, so a deleted-profile error is matched to the
        // profile selected when the request went out, not one selected in the meantime.
        return Interceptor { chain ->
            val profileIdBeforeRequest = appApiDelegate.profileIdProvider()
            val request = chain.request()
            val response = chain.proceed(request)

            // The body can only be read once, so it is rebuilt from the consumed string
            response.body?.string()?.let { body ->
                val result = gson.parseError(body)
                // The deleted-profile check runs before the action-required check.
                handleProfileDeleted(appApiDelegate, profileIdBeforeRequest, response, result)
                handleActionRequired(appApiDelegate, request, result)

                // The rebuilt body keeps the original content type for the converters.
                return@Interceptor response.newBuilder()
                        .body(ResponseBody.create(response.body?.contentType(), body))
                        .build()
            }

            // Reached only when the response has no body; it is returned untouched.
            response
        }
    }

    private fun handleActionRequired(appApiDelegate: AppApiDelegate, request: Request, result: ApiResult<*>?) {
        // Any URL containing "logout" is skipped, so the logout call's own response never clears
        // cookies. A null result is skipped too.
        if (!request.url.toString().contains("logout") && result != null) {
            appApiDelegate.onActionRequired(result.actionRequired)
        }
    }

    private fun handleProfileDeleted(appApiDelegate: AppApiDelegate, profileIdBeforeRequest: Long, response: Response, result: ApiResult<*>?) {
        // Both the 404 status and the parsed error code must match. A 404 with any other code
        // passes through.
        if (response.code == 404 && result?.code == ErrorCode.SELECTED_PROFILE_WAS_DELETED.value) {
            Logger.error("Selected profile was deleted error.")
            appApiDelegate.onProfileDeleted(profileIdBeforeRequest)
        }
    }

    override val badges: SearchApi
        get() = retrofitSearchApi

    override val lightLibraries: ListApi
        get() = retrofitListsApi

    override val bookmarks: AuthApi
        get() = candylandApi

    override val users: DataApi
        get() = retrofitDatasApi

    override val follows: LibraryApi
        get() = retrofitLibrariesApi

    override val favorites: DocumentApi
        get() = retrofitDocumentsApi

    override val hiddenTitles: UserApi
        get() = retrofitUserApi

    companion object {
        /**
         * System property that points the API at another server (e.g. a backend stand-in on
         * this machine); the URL written above is used when it is not set.
         */
        const val BASE_URL_PROPERTY = "fenrivex.api.baseUrl"
    }

    /**
     * Keys used in the two header maps.
     */
    object Names {
        const val ACCEPT_LANGUAGE = "@AcceptLanguage:@"
        const val AUTH_BEARER = "@AuthBearer:@"
        const val COOKIE = "@Cookie:@"
        const val X_LANGUAGE = "@XLanguage:@"
    }
}

/**
 * Prefixes the value with "sha256/", the pin format CertificatePinner accepts.
 */
private fun String.certificateMarker() = "sha256/$this"
