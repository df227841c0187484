package com.calravel.pra.player.cast

import android.content.Context
import com.calravel.messaging.GoogleServices

/**
 * A null context counts as disabled.
 */
object CastHelper {
    // The Cast UI needs Google Play services
    @JvmStatic
    fun isEnabled(context: Context?): Boolean = context != null && GoogleServices.isApiAvailable(context)
}
