/*
 * Application subclass that sets up app-wide services at process start. attachBaseContext runs
 * before onCreate, so it creates the LocaleManager and swaps in the context that manager returns.
 * onCreate then makes night mode follow the system and runs the startup tasks: Firebase with
 * Crashlytics collection on, logging trees chosen by build flags, and PDF viewer setup. After
 * those it hands the context and LocaleManager to AppContainer and finally initializes
 * ReportSettings. The appResources field is only set once attachBaseContext has run.
 */
package com.fenrivex

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import com.github.barteksc.pdfviewer.A_2
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.core.BuildFlags
import app.core.LocaleManager
import app.logging.Logger
import settings.ReportSettings
import app.tracking.CrashlyticsTree

class AppApplication : Application() {

    private lateinit var appResources: LocaleManager

    private fun initStartupTasks() {
        initFirebase()
        initPlaceholder()
        initDebugTools()
        initPdfViewer()
    }

    private fun initPreferences() {
        ReportSettings.init(applicationContext)
    }

    private fun initPlaceholder() {}

    private fun initPdfViewer() {
        A_2.a.i(applicationContext)
    }

    protected fun initImageLoader() {
        AppContainer.instance.initialize(applicationContext, appResources)
    }

    override fun attachBaseContext(base: Context) {
        appResources = LocaleManager(base)

        // Super receives the context returned by LocaleManager, not the raw base, so the
        // application context carries whatever configuration that manager applies.
        val configurationContext = appResources.updateContext(base) as Context
        super.attachBaseContext(configurationContext)
    }

    protected fun initFirebase() {
        FirebaseApp.initializeApp(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }

    protected fun initDebugTools() {
        // The two flag checks are independent, so both trees are added if both flags are true, and
        // neither is added if both are false.
        if (BuildFlags.isDevelopment) {
            Logger.addTree(Logger.DebugTree())
        }

        if (BuildFlags.isProdOrStaging) {
            Logger.addTree(CrashlyticsTree())
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // A configuration change can arrive before attachBaseContext has set the field, and
        // reading it then would throw UninitializedPropertyAccessException, so it is checked
        // first.
        if (::appResources.isInitialized) {
            appResources.restoreConfiguration(newConfig)
        }

        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate() {
        super.onCreate()

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

        initStartupTasks()
        // AppContainer is set up only after the startup tasks, and ReportSettings after
        // AppContainer.
        initImageLoader()
        initPreferences()
    }
}
