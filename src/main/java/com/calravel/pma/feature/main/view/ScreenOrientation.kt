/*
 * Reads a context's configuration. Orientation is landscape only when the configuration says so
 * and portrait otherwise. The screen-size bits map small, large and xlarge to their ScreenSize,
 * and every other value to MEDIUM.
 */
package com.calravel.pma.feature.main.view

import android.content.Context
import android.content.res.Configuration
import com.calravel.model.ScreenSize

enum class ScreenOrientation { PORTRAIT, LANDSCAPE }

fun getScreenOrientation(context: Context) =
    if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) ScreenOrientation.LANDSCAPE
    else ScreenOrientation.PORTRAIT

fun getScreenSize(context: Context) =
    when (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) {
        Configuration.SCREENLAYOUT_SIZE_SMALL -> ScreenSize.SMALL
        Configuration.SCREENLAYOUT_SIZE_LARGE -> ScreenSize.LARGE
        Configuration.SCREENLAYOUT_SIZE_XLARGE -> ScreenSize.XLARGE
        else -> ScreenSize.MEDIUM
    }
