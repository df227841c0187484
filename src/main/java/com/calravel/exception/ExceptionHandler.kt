/*
 * Logs the error as a warning, then toasts its message, or its toString when message is null.
 */
package com.calravel.exception

import android.app.Activity
import android.util.Log
import android.widget.Toast

object ExceptionHandler {

    fun handle(activity: Activity, error: Throwable) {
        Log.w("ExceptionHandler", error)
        Toast.makeText(activity, error.message ?: error.toString(), Toast.LENGTH_LONG).show()
    }
}
