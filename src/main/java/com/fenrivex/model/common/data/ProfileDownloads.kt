/*
 * Holds one profile's settings and its download groups; id, push flag, default flag and groups are
 * fixed, the rest mutable.
 */
package com.fenrivex.model.common.data

data class ProfileDownloads(
    val id: Long,
    var name: String,
    val pushNotification: Boolean,
    var emailNotification: Boolean,
    var email: String?,
    var gender: String?,
    var birthYear: String?,
    var language: Language?,
    var avatar: Avatar?,
    var isActive: Boolean,
    val isDefault: Boolean,
    val groupDownloads: List<GroupDownloads>
)
