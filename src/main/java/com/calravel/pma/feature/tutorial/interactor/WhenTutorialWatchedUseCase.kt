/*
 * Marks the tutorial as seen by clearing first start and storing "4.6.8" as the shown version.
 */
package com.calravel.pma.feature.tutorial.interactor

import com.calravel.App

object WhenTutorialWatchedUseCase {
  operator fun invoke() {
    val settings = App.getSettings()
    settings.isFirstStart = false
    settings.tutorialShownForAppVersion.set("4.6.8")
  }
}
