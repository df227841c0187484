/*
 * Gives static access to the application context and its resources through BaseApp.instance. It
 * also finds the Activity behind a context that may be wrapped.
 */
package com.calravel.commons.android.app

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import androidx.annotation.BoolRes
import androidx.annotation.IntegerRes

object Ctx {

    @JvmStatic
    fun get(): Context = BaseApp.instance

    @JvmStatic
    fun res(): Resources = get().resources

    @JvmStatic
    fun resBool(@BoolRes id: Int) = res().getBoolean(id)

    @JvmStatic
    fun resInt(@IntegerRes id: Int) = res().getInteger(id)

    @JvmStatic
    fun activity(context: Context): Activity? {
        // Unwraps ContextWrapper layers until it reaches an Activity; it returns null at the first
        // context that is not a wrapper, such as the base context under the application.
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}
