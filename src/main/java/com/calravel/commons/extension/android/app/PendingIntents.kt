/*
 * Creates activity PendingIntents with request code 0 and always adds FLAG_IMMUTABLE to the
 * caller's flags.
 */
package com.calravel.commons.extension.android.app

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

object PendingIntents {
    @JvmStatic
    fun getActivity(context: Context, intent: Intent, flags: Int): PendingIntent =
        PendingIntent.getActivity(context, 0, intent, flags or PendingIntent.FLAG_IMMUTABLE)
}
