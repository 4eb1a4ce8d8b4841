/*
 * True only when the name is partner and the guard name is users.
 */
package com.fenrivex.model.common.data

fun Role.isPartner() = this.name == "partner" && this.guardName == "users"
