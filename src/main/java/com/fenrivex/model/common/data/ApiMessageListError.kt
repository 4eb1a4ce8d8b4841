/*
 * Adds a map from field keys to lists of messages to the code-and-message API error. Each accessor
 * reads one key and returns the first message in that key's list. It returns null when the key is
 * absent or its list is empty. Accessor names do not always match their keys; for example,
 * outdatedLink reads "hash". toString prints only the map, not the code or message.
 */
package com.fenrivex.model.common.data

import kotlin.collections.firstOrNull

class ApiMessageListError(code: String, message: String, val errors: Map<String, List<String>>) :
    ApiMessageError(code, message) {

    fun avatar(): String? = errors["avatar"]?.firstOrNull()

    fun birthYear(): String? = errors["birth_year"]?.firstOrNull()

    fun confirmation(): String? = errors["confirmation"]?.firstOrNull()

    fun country(): String? = errors["country"]?.firstOrNull()

    fun email(): String? = errors["email"]?.firstOrNull()

    fun emailVerified(): String? = errors["id"]?.firstOrNull()

    fun gender(): String? = errors["gender"]?.firstOrNull()

    fun language(): String? = errors["language"]?.firstOrNull()

    fun name(): String? = errors["name"]?.firstOrNull()

    fun newEmail(): String? = errors["new_email"]?.firstOrNull()

    fun newPassword(): String? = errors["new_password"]?.firstOrNull()

    fun outdatedLink(): String? = errors["hash"]?.firstOrNull()

    fun password(): String? = errors["password"]?.firstOrNull()

    fun query(): String? = errors["q"]?.firstOrNull()

    fun terms(): String? = errors["terms"]?.firstOrNull()

    override fun toString(): String {
        return "ApiMessageListError(errors=$errors)"
    }
}
