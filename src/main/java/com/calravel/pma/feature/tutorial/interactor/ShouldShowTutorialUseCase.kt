/*
 * Decides whether to show the tutorial. The resource flag must allow it, and then either this is a
 * first start or the update string equals "4.6.8" and differs from the stored last-shown version.
 */
package com.calravel.pma.feature.tutorial.interactor

import com.calravel.App
import com.calravel.R

object ShouldShowTutorialUseCase {
  operator fun invoke(): Boolean {
    val ctx = App.ctx()!!
    val res = ctx.resources
    val featureSupported = res.getBoolean(R.bool.showTutorial)
    val apkUpdateVersion = res.getString(R.string.showTutorialOnUpdate)
    val settings = App.getSettings()
    val isFirstRun = settings.isFirstStart
    val lastSeenAppVersion = settings.tutorialShownForAppVersion.get()
    // && binds tighter than ||, so a first start alone is enough whenever the feature flag is on.
    return featureSupported && (isFirstRun || apkUpdateVersion == "4.6.8" && apkUpdateVersion != lastSeenAppVersion)
  }
}
