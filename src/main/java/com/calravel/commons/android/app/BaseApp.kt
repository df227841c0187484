/*
 * Application base that records itself in a static instance as soon as it is constructed, so that
 * Ctx and App.ctx can reach it from anywhere. It also wraps LocalBroadcastManager registration for
 * the process.
 */
package com.calravel.commons.android.app

import android.app.Application
import android.content.BroadcastReceiver
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

open class BaseApp : Application() {

    init {
        // Set in the initializer, which runs before onCreate.
        instance = this
    }

    fun registerLocalReceiver(receiver: BroadcastReceiver, action: String) =
        registerLocalReceiver(receiver, IntentFilter(action))

    fun registerLocalReceiver(receiver: BroadcastReceiver, filter: IntentFilter) =
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)

    fun unregisterLocalReceiver(receiver: BroadcastReceiver?) {
        // A null receiver is ignored.
        receiver?.let(LocalBroadcastManager.getInstance(this)::unregisterReceiver)
    }

    companion object {
        /**
         * Because the property is lateinit, reading it before any BaseApp has been constructed
         * throws UninitializedPropertyAccessException.
         */
        @JvmStatic
        lateinit var instance: BaseApp
            private set
    }
}
