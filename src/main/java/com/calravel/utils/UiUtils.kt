/*
 * Converts px to dp with the app's density and truncates the result: 100 px at 1.5 gives 66.
 */
package com.calravel.utils

import com.calravel.commons.android.app.Ctx

object UiUtils {

    fun px2dp(px: Int): Int = (px / Ctx.res().displayMetrics.density).toInt()
}
