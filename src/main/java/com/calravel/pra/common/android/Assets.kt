/*
 * Reads a bundled asset as UTF-8 text and closes it afterwards; readQuietly returns null instead
 * of throwing an IOException.
 */
package com.calravel.pra.common.android

import android.content.Context
import java.io.IOException

object Assets {

    fun read(context: Context, path: String): String =
        context.assets.open(path).bufferedReader().use { it.readText() }

    fun readQuietly(context: Context, path: String): String? =
        try {
            read(context, path)
        } catch (e: IOException) {
            null
        }
}
