// Stand-in for Play Core's in-app update API (not served here): the container holds a manager;
// there is never an update to offer.
package com.google.android.play.core.appupdate

import android.content.Context

interface AppUpdateManager

object AppUpdateManagerFactory {
    @JvmStatic
    fun create(context: Context): AppUpdateManager = object : AppUpdateManager {}
}
