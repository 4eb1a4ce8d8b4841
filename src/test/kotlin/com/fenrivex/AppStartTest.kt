package com.fenrivex

import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppTestRunner
import screens.Screens

/** Starts the app as Android does (AppApplication, then AppActivity) and prints the screen reached. */
@RunWith(AppTestRunner::class)
class AppStartTest {

    @After
    fun close() = closeApp()

    @Test
    fun firstStartLeavesTheSplashForOnboarding() {
        val activity = launchApp()
        println(Screens.describe(activity))
        assertEquals(R.id.onBoardingFragment, Screens.destination(activity)?.id)
    }
}
