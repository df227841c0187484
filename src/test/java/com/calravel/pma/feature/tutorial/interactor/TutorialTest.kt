/*
 * Checks the two use cases that decide whether the tutorial shows: it shows on first start, stops
 * showing once it is marked as watched, and shows again when the version it was recorded for is
 * older than the current one. Both use cases are called as functions and share their state through
 * App settings.
 */
package com.calravel.pma.feature.tutorial.interactor

import com.calravel.App
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TutorialTest {
    @Test
    fun tutorialShowsOnFirstStartAndOnceAfterTheUpdate() {
        assertTrue(ShouldShowTutorialUseCase())
        WhenTutorialWatchedUseCase()
        assertFalse(ShouldShowTutorialUseCase())
        assertFalse(App.getSettings().isFirstStart)
        // watched for an older version: the 4.6.8 update shows it again
        App.getSettings().tutorialShownForAppVersion.set("4.6.7")
        assertTrue(ShouldShowTutorialUseCase())
    }
}
