/*
 * Forwards error, debug and info messages with their tag to android.util.Log.
 */
package com.calravel.utils

import android.util.Log

object LogUtils {
    @JvmStatic
    fun e(tag: String, msg: String) = Log.e(tag, msg)

    @JvmStatic
    fun d(tag: String, msg: String) = Log.d(tag, msg)

    @JvmStatic
    fun i(tag: String, msg: String) = Log.i(tag, msg)
}
