/*
 * Answers a page's geolocation prompt with whether the app holds fine-location permission. When it
 * does not, the user is asked for that permission.
 */
package com.calravel.pma.feature.main.view

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

// Answers a page's geolocation prompt with the app's location permission, asking for it when missing
class WebChromeClientWithLocation(private val activity: Activity) : WebChromeClient() {

    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        val granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
        if (!granted) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 0)
        }
        // The page gets its answer at once and the answer is not remembered, so a grant made in
        // the dialog only helps the next prompt.
        callback.invoke(origin, granted, false)
    }
}
