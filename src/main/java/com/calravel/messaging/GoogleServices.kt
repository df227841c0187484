package com.calravel.messaging

import android.content.Context
import android.util.Log

object GoogleServices {
    @JvmStatic
    fun reportCrash(t: Throwable) {
        // Only logs at error level. Nothing is sent anywhere from here.
        Log.e("GoogleServices", "Non-fatal", t)
    }

    // This build runs without Google Play services
    @JvmStatic
    fun isApiAvailable(context: Context): Boolean = false
}
