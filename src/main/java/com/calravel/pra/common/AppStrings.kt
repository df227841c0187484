/*
 * Replaces every %%AppName placeholder in the text with the app name string resource.
 */
package com.calravel.pra.common

import com.calravel.R
import com.calravel.commons.extension.android.content.res.Res

object AppStrings {
    @JvmStatic
    fun format(text: String): String = text.replace("%%AppName", Res.str(R.string.app_name))
}
