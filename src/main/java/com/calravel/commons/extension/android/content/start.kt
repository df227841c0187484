/*
 * Starts an activity from any context, adding NEW_TASK when the context is not an Activity, since
 * startActivity needs that flag there.
 */
package com.calravel.commons.extension.android.content

import android.app.Activity
import android.content.Context
import android.content.Intent

@JvmName("startExt")
fun Intent.start(context: Context) {
    if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(this)
}

fun start(intent: Intent, context: Context) = intent.start(context)
