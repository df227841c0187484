package com.calravel.pma.app.navigation

import android.app.Activity
import android.content.Intent

// requestCode < 0 starts activities without waiting for a result
class AppNavigator(val activity: Activity, private val requestCode: Int) {

    fun navigate(request: NavigationRequest?) {
        request?.navigate(this)
    }

    fun start(intent: Intent) {
        // Every start uses startActivityForResult with this navigator's fixed requestCode.
        activity.startActivityForResult(intent, requestCode)
    }
}
