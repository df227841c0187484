/*
 * Reads boolean and string resources through the application context, so callers need no Context.
 */
package com.calravel.commons.extension.android.content.res

import androidx.annotation.BoolRes
import androidx.annotation.StringRes
import com.calravel.commons.android.app.Ctx

object Res {
    @JvmStatic
    fun bool(@BoolRes id: Int): Boolean = Ctx.res().getBoolean(id)

    @JvmStatic
    fun str(@StringRes id: Int): String = Ctx.res().getString(id)
}
