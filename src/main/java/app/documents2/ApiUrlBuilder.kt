package app.documents2

import api.users.DocumentApi

open class ApiUrlBuilder {

    open fun buildUrl(id: String): String {
        // The id is passed through DocumentApi.getDocument and appended to the base as-is.
        return "https://api.magazines.example/1.0/" + DocumentApi.getDocument(id)
    }
}
