/*
 * Gives the header logo view the app name as its accessibility content description.
 */
package com.calravel.pma.app.navigation

import android.view.View
import androidx.annotation.IdRes
import com.calravel.R

object NavigationHelper {

    @JvmStatic
    fun setupHeaderLogo(root: View, @IdRes logoId: Int) {
        root.findViewById<View>(logoId).contentDescription = root.context.getString(R.string.app_name)
    }
}
