package com.fenrivex.model.common.data

/**
 * Each value starts with the HTTP status it arrives with, as the Unauthorized and NotFound notes
 * show, followed by a letter group and a number. Checks compare these strings for exact equality,
 * so changing a value makes every check for it stop matching without any error. Some codes share
 * one meaning: CANDYLAND_BUY_SUBSCRIPTION and CANDYLAND_BUY_SUBSCRIPTION_ALT are both tested
 * wherever a candyland purchase is expected, and NO_ACTIVE_SUBSCRIPTION pairs with
 * WEB_NO_ACTIVE_SUBSCRIPTION.
 */
enum class ErrorCode(val value: String) {
    /** The user has not (yet) selected a subscription plan. */
    NO_SELECTED_SUBSCRIPTION_PLAN("403U0100"),

    /** The user has no subscriptions set or all of them are inactive. */
    NO_ACTIVE_SUBSCRIPTION("403U0200"),

    /** The user has no web subscriptions set or all of them are inactive. */
    WEB_NO_ACTIVE_SUBSCRIPTION("403U0210"),

    /** The user has to upgrade his/her subscription plan. */
    UPGRADE_SUBSCRIPTION_PLAN("403U0300"),

    /**
     * - When a social login is triggered with a social account which is no longer linked to a registered user.
     * - Related API response: HttpStatusCode.Unauthorized
     */
    SOCIAL_LOGIN_WITH_INVALID_ACCOUNT("401U0012"),

    /**
     * - Selected profile was deleted.
     * - Related API response: HttpStatusCode.NotFound
     */
    SELECTED_PROFILE_WAS_DELETED("404U0152"),

    /** The user is a candyland user, therefore, he/she has to register (again). */
    CANDYLAND_REGISTER("403U0700"),

    /** The user is a candyland user, therefore, he/she has to confirm the email address. */
    CANDYLAND_CONFIRM_EMAIL("403U0400"),

    /** The user is a candyland user, therefore, he/she has to buy a subscription. */
    CANDYLAND_BUY_SUBSCRIPTION("403U0510"),

    /** The user is a candyland user, therefore, he/she has to buy a subscription. */
    CANDYLAND_BUY_SUBSCRIPTION_ALT("403U0500"),

    /** The user is a limited edition user and has to purchase a subscription. */
    LIMITED_EDITION_DOI_MUST_SUBSCRIBE("403U0900"),

    /** The user is a paying limited edition user and the user period expired. */
    LIMITED_EDITION_PAYING_USER_PERIOD_EXPIRED("403U0901"),

    /** The user is a non renewing limited edition user. */
    LIMITED_EDITION_NOT_RENEWING_PLAN("403U0910"),

    /** The user is a non renewing limited edition user and the non renewing period expired. */
    LIMITED_EDITION_NON_RENEWING_PLAN_EXPIRED("403U0920"),

    /** The user is a limited edition guest user and has to register. */
    LIMITED_EDITION_GUEST_MUST_REGISTER("403U0940"),

    /** The user is a free limited edition publisher user. */
    LIMITED_EDITION_MC_PUBLISHER_FREE_USER("403D0930"),

    /** The user is a limited edition guest user. */
    LIMITED_EDITION_MC_GUEST_USER("403D0931"),

    /** The user is a limited edition SOI user. */
    LIMITED_EDITION_MC_SOI_USER("403D0932"),

    /** The trial user has restricted access */
    TRIAL_USER_RESTRICTED_ACCESS("401G0001"),

    /** The purchase failed because the receipt already exists for another user */
    PURCHASE_RECEIPT_ALREADY_EXISTS_FOR_ANOTHER_USER("400S0400"),

    /** The email verification code is invalid */
    EMAIL_VERIFICATION_CODE_INVALID("404U0358"),

    /** The change email code is invalid */
    CHANGE_EMAIL_CODE_INVALID("422U0077"),

    /** The backend server is currently in maintenance mode */
    SERVER_IS_ON_MAINTENANCE("503E1000"),

    /** The document is unavailable */
    DOCUMENT_IS_UNAVAILABLE("422D0080"),

    /** The required user credentials are not valid on registration */
    USER_REGISTER_VALIDATION_ERROR("422U0016"),

    /** Registration with the social login provider is restricted. */
    USER_SOCIAL_PROVIDER_RESTRICTED_REGISTRATION("403U1010"),

    /** The email or password was invalid */
    USER_LOGIN_INVALID_CREDENTIALS("401U0014"),

    /** The account has no active subscription */
    USER_LOGIN_NO_ACTIVE_SUBSCRIPTION("403U110"),

    /** The free trial is ended */
    FREE_TRIAL_IS_ENDED("400U0304"),

    /** The profile email is not verified */
    PROFILE_EMAIL_IS_NOT_VERIFIED("400U0179"),

    /** Login with an external account failed */
    EXTERNAL_MOBILE_LOGIN_ERROR("401E0004"),

    /** External account blocked */
    EXTERNAL_USER_BLOCKED_ERROR("401E0007"),
}
