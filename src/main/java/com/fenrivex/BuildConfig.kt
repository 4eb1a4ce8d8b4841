package com.fenrivex

/**
 * Build constants, written by hand as the build generates none.
 */
object BuildConfig {
    const val APPLICATION_ID = "com.fenrivex"
}
