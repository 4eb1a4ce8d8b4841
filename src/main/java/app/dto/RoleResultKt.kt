/*
 * Maps RoleResult to Role, substituting empty strings for absent values.
 */
package app.dto

import com.fenrivex.model.common.data.Role

fun RoleResult.toRole(): Role {
	return Role(
		name = name ?: "",
		guardName = guardName ?: ""
	)
}
