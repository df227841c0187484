// Stand-in for the Allegsw membership sign-in (no membership service here): nobody is signed in.
package com.calravel.pma.feature.allegsw.membership.view

import android.content.Context

object AllegswLoginIntegration {
    @JvmStatic
    fun isAuthorized(context: Context): Boolean = false
}
