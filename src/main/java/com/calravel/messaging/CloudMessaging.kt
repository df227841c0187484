package com.calravel.messaging

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CloudMessaging @Inject constructor(@ApplicationContext private val context: Context) {

    // A new token drops the old subscriptions: subscribe again to the app's topic
    fun onFcmNewToken() {
        // Without an initialized FirebaseApp, FirebaseMessaging.getInstance() throws
        // IllegalStateException. The subscription is skipped silently then.
        if (FirebaseApp.getApps(context).isNotEmpty()) {
            FirebaseMessaging.getInstance().subscribeToTopic(context.packageName)
        }
    }
}
