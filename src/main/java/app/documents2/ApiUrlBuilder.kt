package app.documents2

import api.users.DocumentApi
import app.core.RetrofitApiProvider

open class ApiUrlBuilder {

    open fun buildUrl(id: String): String {
        // The id is passed through DocumentApi.detailsPath and appended to the base as-is. The base
        // is the API's, from the same setting RetrofitApiProvider reads.
        return (System.getProperty(RetrofitApiProvider.BASE_URL_PROPERTY) ?: "https://api.magazines.example/1.0/") + DocumentApi.detailsPath(id)
    }
}
