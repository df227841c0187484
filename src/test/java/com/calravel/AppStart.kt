package com.calravel

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * The app's start command (see README): launches InitialActivity with the manifest's App on the stand-in server,
 * taps what `-Dtaps="text;text"` names, one after the other, and prints what the screen shows after each step.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        AppDriver.start()
        show()
        // Blank entries are dropped, so no taps prints only the first screen. A text containing
        // ";" cannot be tapped.
        for (tap in System.getProperty("taps", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("\n> tap \"$tap\"")
            // Text that is not found is printed rather than raising the AssertionError tap would
            // throw, so the remaining taps still run.
            if (AppDriver.find(tap) == null) println("  nothing shows \"$tap\"") else AppDriver.tap(tap)
            show()
        }
    }

    private fun show() {
        // The latest toast stays latest, so it is printed again after later steps.
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        AppDriver.outside.forEach { println("intent to another app: ${it.action} ${it.data ?: ""} ${it.extras?.keySet() ?: ""}") }
        // Cleared so each step prints only its own intents.
        AppDriver.outside.clear()
        println("screen: ${AppDriver.activity?.javaClass?.simpleName}\n${AppDriver.screen()}")
    }
}
